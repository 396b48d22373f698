// Stand-in for the Baidu AIP face client (not served by any registry): keeps the users it is given in memory, each
// with the pictures given for it, and scores a picture 100 when it is one of that user's pictures, else 0.
package com.baidu.aip.face;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app id, keys, timeouts, user info, group id and verify options are all ignored here, where
 * Baidu's client sends them with its requests to the face service.
 */
public class AipFace {
    private final Map<String, List<byte[]>> users = new HashMap<>();

    public AipFace(String appId, String apiKey, String secretKey) {
    }

    public void setConnectionTimeoutInMillis(int timeout) {
    }

    public void setSocketTimeoutInMillis(int timeout) {
    }

    public synchronized JSONObject addUser(String uid, String userInfo, String groupId, ArrayList<String> imagePaths) {
        if (!users.containsKey(uid)) {
            users.put(uid, new ArrayList<byte[]>());
        }
        return store(uid, imagePaths);
    }

    /** Replaces the user's pictures. */
    public synchronized JSONObject updateUser(String uid, ArrayList<String> imagePaths) {
        if (!users.containsKey(uid)) {
            return error(216612, "user not exist");
        }
        users.get(uid).clear();
        return store(uid, imagePaths);
    }

    public synchronized JSONObject verifyUser(String uid, ArrayList<String> imagePaths, HashMap<String, Object> options) {
        if (!users.containsKey(uid)) {
            return error(216612, "user not exist");
        }
        try {
            byte[] picture = read(imagePaths.get(0));
            double score = 0;
            for (byte[] known : users.get(uid)) {
                score = Arrays.equals(known, picture) ? 100 : score;
            }
            return new JSONObject().put("results", new JSONArray().put(score)).put("result_num", 1);
        } catch (IOException | JSONException e) {
            return error(216201, "image format error");
        }
    }

    public synchronized JSONObject deleteUser(String uid) {
        return users.remove(uid) == null ? error(216612, "user not exist") : new JSONObject();
    }

    private JSONObject store(String uid, List<String> imagePaths) {
        try {
            for (String path : imagePaths) {
                users.get(uid).add(read(path));
            }
            return new JSONObject();
        } catch (IOException e) {
            return error(216201, "image format error");
        }
    }

    private static byte[] read(String path) throws IOException {
        byte[] bytes = new byte[(int) new File(path).length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            in.readFully(bytes);
        }
        return bytes;
    }

    private static JSONObject error(int code, String msg) {
        try {
            return new JSONObject().put("error_code", code).put("error_msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
