/*
 * Reads single string values or string arrays out of JSON text with org.json, mostly turning bad
 * input into an empty result instead of an error.
 */
package com.draratra.xfqc.driver.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {


    /**
     * getString throws for a missing key, so a missing key and malformed content both end in the
     * empty string.
     */
    public static String getJsonString(Context context, String content, String key) {
        String value = "";
        try {
            JSONObject jsonObj = new JSONObject(content);
            value = jsonObj.getString(key);
        } catch (Exception e) {
        }
        return value;
    }


    /**
     * 功能：解析json字符串;
     */
    public static String parseJsonString(Context context, String content, String key) throws JSONException {
        // Malformed content throws JSONException to the caller, while a missing key gives the
        // empty string from optString.
        JSONObject jsonObj = new JSONObject(content);

        return jsonObj.optString(key);
    }

    /**
     * 功能：获取Json字符中的值;
     *
     * @param json  Json字符串
     * @param field 字段名
     * @return the json field
     */
    public static String getJsonField(String json, String field) {
        // Since parse failures also give the empty string here, an empty result cannot tell a
        // missing key from bad JSON.
        String result = "";
        try {
            JSONObject obj = new JSONObject(json);
            result = obj.optString(field);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 功能：解析json数组;
     *
     * @param content Json数组字符串
     */
    public static String[] parseJsonArray(String content) {
        String[] value = new String[0];
        try {
            JSONArray jsonArray = new JSONArray(content);
            // Sized before the loop, so if element i fails, earlier entries are kept and the rest
            // stay null; unparseable text returns a length-0 array.
            value = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                value[i] = jsonArray.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

}
