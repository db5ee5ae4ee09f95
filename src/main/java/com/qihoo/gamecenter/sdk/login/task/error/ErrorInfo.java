/*
 * Holds an error number and message and serializes them as a JSON object with errno and errmsg
 * keys; the default is errno 0 with an empty message.
 */
package com.qihoo.gamecenter.sdk.login.task.error;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import org.json.JSONObject;

public class ErrorInfo {
    private static final String TAG = "ErrorInfo";
    public int errno;
    public String errmsg;

    public ErrorInfo() {
        this.errno = 0;
        this.errmsg = "";
    }

    public ErrorInfo(int errno, String errmsg) {
        this.errno = errno;
        this.errmsg = errmsg;
    }

    public String toJson() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("errno", this.errno);
            jObj.put("errmsg", this.errmsg);
            return jObj.toString();
        } catch (Exception e) {
            SdkLogger.logError(TAG, "", e);
        }
        // Returned only when building the JSON failed.
        return "";
    }
}
