/*
 * Holds one system message and converts it to and from JSON. parseJson fills every field from a
 * JSONObject, with empty-string or default values for absent keys, and rebuilds params only when a
 * "params" object is present. parseJsonString wraps it for raw text. toString writes the same keys
 * back out, so a parsed message can be serialized and parsed again. equals compares messages by id
 * alone.
 */
package com.qihoo.gamecenter.sdk.support.message;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SystemMessage {

    private static final String TAG = "SystemMessage";

    public String id = null;
    public String title = null;
    public String content = null;
    public String time = null;
    public boolean finished = false;
    /**
     * Defaults to 2, the same value parseJson uses when "status" is missing.
     */
    public int status = 2;
    public String url = null;
    public String type = null;
    /**
     * Stays null until parsed JSON carries a "params" object.
     */
    public HashMap<String, String> params = null;
    
    public SystemMessage() {
    }

    /**
     * If the text is not valid JSON, the error is logged and every field keeps its previous value.
     */
    public void parseJsonString(String jsonstr) {
        try {
            JSONObject json = new JSONObject(jsonstr);
            parseJson(json);
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
        }
    }
    
    /**
     * Returns null for an empty key, for a null or empty params map, or when the key is absent.
     */
    public String getParam(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (params != null && params.size() > 0) {
            return params.get(key);
        }
        return null;
    }
    
    @Override
    public boolean equals(Object sysmsg) {
        if (sysmsg == null) {
            return false;
        }
        if (id == null) {
            return false;
        }
        if (sysmsg instanceof SystemMessage) {
            return id.equals(((SystemMessage) sysmsg).id);
        } else {
            return false;
        }
    }
    
    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            // org.json's put drops a key whose value is null, so fields that were never parsed are
            // left out of the output.
            json.put("id", id);
            json.put("title", title);
            json.put("content", content);
            json.put("time", time);
            json.put("status", status);
            json.put("url", url);
            json.put("type", type);
            // "params" is always written, as {} when there are no entries.
            JSONObject paramsjson = new JSONObject();
            if (params != null && params.size() > 0) {
                Set<Map.Entry<String, String>> paramset = params.entrySet();
                for (Map.Entry<String, String> param : paramset) {
                    if (param == null) {
                        continue;
                    }
                    String key = param.getKey();
                    String value = param.getValue();
                    // Entries with an empty key are skipped, matching the keys that parseJson
                    // accepts.
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    paramsjson.put(key, value);
                }
            }
            json.put("params", paramsjson);
            return json.toString();
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
        }
        // Reached only when building the JSON threw, so callers may get null.
        return null;
    }
    
    public void parseJson(JSONObject json) {
        try {
            // Missing keys become empty strings rather than null.
            id = json.optString("id", "");
            title = json.optString("title", "");
            content = json.optString("content", "");
            time = json.optString("time", "");
            status = json.optInt("status", 2);
            // finished follows status alone: status 3 gives true, while the default 2 gives false.
            if (status == 3) {
                finished = true;
            } else {
                finished = false;
            }
            url = json.optString("url", "");
            type = json.optString("type", "");
            // Without a "params" object the existing map is kept; with one, a fresh map replaces
            // it.
            JSONObject paramsjson = json.optJSONObject("params");
            if (paramsjson != null) {
                params = new HashMap<String, String>();
                Iterator<String> it = paramsjson.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    // optString turns non-string values such as numbers into their text form.
                    String value = paramsjson.optString(key, "");
                    params.put(key, value);
                }
            }            
        } catch (Exception e) {
            // Fields assigned before the exception keep their new values.
            SdkLogger.logError(TAG, e.toString());
        }
    }
}
