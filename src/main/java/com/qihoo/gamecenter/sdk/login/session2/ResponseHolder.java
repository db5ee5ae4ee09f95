/*
 * Holds one response's status (-1 until set) and its body in up to three forms; getText returns
 * the first non-null of JSON, raw text, fallback text, or null.
 */
package com.qihoo.gamecenter.sdk.login.session2;

import org.json.JSONObject;

public class ResponseHolder {
    public int status = -1;

    public JSONObject json = null;

    public String rawText = null;

    public String fallbackText = null;

    public String getText() {
        if (json != null) {
            return json.toString();
        }

        if (rawText != null) {
            return rawText;
        }

        return fallbackText;
    }
}
