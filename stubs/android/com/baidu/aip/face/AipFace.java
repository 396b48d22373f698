// Stand-in for the Baidu AIP face client (not served by any registry): no face service, so every call answers an error.
package com.baidu.aip.face;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class AipFace {
    public AipFace(String appId, String apiKey, String secretKey) {
    }

    public void setConnectionTimeoutInMillis(int timeout) {
    }

    public void setSocketTimeoutInMillis(int timeout) {
    }

    public JSONObject addUser(String uid, String userInfo, String groupId, ArrayList<String> imagePaths) {
        return unavailable();
    }

    public JSONObject updateUser(String uid, ArrayList<String> imagePaths) {
        return unavailable();
    }

    public JSONObject verifyUser(String uid, ArrayList<String> imagePaths, HashMap<String, Object> options) {
        return unavailable();
    }

    public JSONObject deleteUser(String uid) {
        return unavailable();
    }

    private static JSONObject unavailable() {
        try {
            return new JSONObject().put("error_code", 1).put("error_msg", "face service not available");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
