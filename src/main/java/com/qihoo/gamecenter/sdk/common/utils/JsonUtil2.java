/*
 * Builds and parses the JSON reply envelope with error_code, error_msg and content keys.
 * toJsonObject stores the code as a string, turns non-JSONObject data into a JSONObject when its
 * string form parses, and otherwise keeps the data as given; buildJsonString serializes that
 * result. mapToJsonString copies map entries with non-empty keys, and parseJsonObject returns null
 * for empty or unparsable text.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil2 {
    private static final String LOG_TAG = "JsonUtil";

    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_ERROR_MSG = "error_msg";
    public static final String KEY_CONTENT = "content";

    public static JSONObject toJsonObject(int errorCode, String errorMsg, Object data) {
        JSONObject o = new JSONObject();
        boolean isJsonObject;
        try {
            // Stored as a string, so code 0 appears as "0" rather than the number 0.
            o.put(KEY_ERROR_CODE, String.valueOf(errorCode));
            // With org.json, putting a null value removes the key, so a null message leaves
            // error_msg out entirely.
            o.put(KEY_ERROR_MSG, errorMsg);
            if (data != null) {
                isJsonObject = data instanceof JSONObject;
                if (!isJsonObject) {
                    try {
                        // Example: data "{\"a\":1}" becomes a nested object, while data "abc"
                        // fails to parse and is stored below as the string "abc".
                        data = new JSONObject (String.valueOf(data));
                    } catch (JSONException e) {
                    }
                }
            }
            // Null data becomes an empty string, so the content key is always present.
            o.put(KEY_CONTENT, data == null ? "" : data);
        } catch (JSONException e) {
            SdkLogger.logError(LOG_TAG, e.toString());
        }
        SdkLogger.logDebug(LOG_TAG,"toJSONObject, result is ", o.toString());
        return o;
    }

    public static String buildJsonString(int errorCode, String errorMsg, Object data) {
        JSONObject jsonObject = toJsonObject(errorCode, errorMsg, data);
        return jsonObject != null? jsonObject.toString() : null;
    }

    public static String mapToJsonString(Map<String, Object> map) {
        JSONObject object = new JSONObject();
        Object value;
        if (map != null && !map.isEmpty()) {
            try {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (entry != null) {
                        String key = entry.getKey();
                        value = entry.getValue();
                        if (!TextUtils.isEmpty(key)) {
                            // A null value removes the key in org.json, so null entries are
                            // omitted; an exception from put stops the loop, but the keys already
                            // added are still returned.
                            object.put(key, value);
                        }
                    }
                }
            } catch (Exception e) {
                SdkLogger.logError(LOG_TAG, e.toString());
            }
        }
        return object.toString();
    }

    public static JSONObject parseJsonObject(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return new JSONObject(jsonString);
            } catch (JSONException e) {
                SdkLogger.logError(LOG_TAG, e.toString());
            }
        }
        // Also returned when parsing fails, after the error is logged.
        return null;
    }
}
