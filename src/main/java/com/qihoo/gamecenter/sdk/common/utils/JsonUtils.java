package com.qihoo.gamecenter.sdk.common.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 允许json为null的取值工具
 */
public class JsonUtils {

    public static String optString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key);
    }

    public static int optInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key);
    }

    public static JSONObject optJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONArray optJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static JSONObject optJSONObjectAt(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }
}
