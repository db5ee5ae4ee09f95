/*
 * Normalizes a raw real-name query response into a fixed JSON shape. The shape has error_code and
 * error_msg and, on success, content.ret[0] holding qid and status. parseRealNameResult maps the
 * server's codes and delegates building the output to buildResult.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealNameQueryUtils {
    
    public static final String ERROR_QUERY_OFF = "{\"error_code\":-3001, \"error_msg\":\"实名查询关闭，请手动调用查询接口查询\"}";
    public static final String RESULT_ERROR_JSON = "{\"error_code\":-3002, \"error_msg\":\"实名查询异常，请手动调用查询接口查询\"}";
    public static final String INTERRUPT_MARK= "realname_interrupt";
    
    public static String parseRealNameResult(String queryResult) {
        
        // The interrupt marker is passed back unchanged, before any JSON parsing.
        if (INTERRUPT_MARK.equals(queryResult)) {
            return queryResult;
        }
        
        if (TextUtils.isEmpty(queryResult)) {
            return RESULT_ERROR_JSON;
        }
        
        JSONObject json;
        int error_code;
        String error_msg;
        try {
            json = new JSONObject(queryResult);
            error_code = JsonUtils.optInt(json, "error_code");
            error_msg = JsonUtils.optString(json, "error_msg");
            // Code 0 falls through to extraction, and -1 is reported as success with status "0".
            // Every other code, or text that cannot be parsed, becomes the -3002 error.
            if (error_code == 0) {// 成功
            } else if (error_code == -1) {
                return buildResult(0, "请求成功", null, "0");
            } else {
                return RESULT_ERROR_JSON;
            }
        } catch (Exception e) {
            return RESULT_ERROR_JSON;
        }
        
        JSONArray ret;
        try {
            JSONObject content = JsonUtils.optJSONObject(json, "content");
            ret = JsonUtils.optJSONArray(content, "ret");
            // Only the first ret entry is used. If content or ret is missing, the exception is
            // ignored and the raw input string is returned as it is.
            queryResult = buildResult(error_code, error_msg, JsonUtils.optString(ret.getJSONObject(0), "qid"),
                    JsonUtils.optString(ret.getJSONObject(0), "status"));
        } catch (Exception e) {

        }
        return queryResult;
    }
    
    public static String buildResult(int errcode, String errMsg, String qid, String status) {
        
        JSONObject result = new JSONObject();
        
        try {
            result.put("error_code", errcode);
            result.put("error_msg", errMsg);
            if (errcode == 0) {
                JSONObject c = new JSONObject();
                JSONArray r = new JSONArray();
                JSONObject item = new JSONObject();
                // An empty qid falls back to ApkPluginUser.getQid() and an empty status to "0".
                // For example, buildResult(0, msg, null, null) yields ret [{qid: getQid(), status:
                // "0"}].
                item.put("qid",
                        TextUtils.isEmpty(qid) ? com.qihoo.gamecenter.sdk.common.account.ApkPluginUser.getQid() : qid);
                item.put("status", TextUtils.isEmpty(status) ? "0" : status);
                r.put(item);
                c.put("ret", r);
                result.put("content", c);
            }
        } catch (Throwable e) {
        }
        
        return result.toString();
    }

}
