/*
 * Sends the SDK's HTTP calls and runs its real-name authentication check. The four static senders
 * share one pattern: they build a request object, attach the debug cookie from DebugHelper when
 * one is set, execute against DebugHelper's activity, and return the execute result. They differ
 * in request class, encryption, and whether parameters are signed into the body, signed into the
 * URL or sent raw. checkAuthenticationFromIntent reads a token and user id from an Intent and
 * calls checkAuthentication, which validates them, sends a plain request to AUTH_CHECK_URL and
 * rewraps a successful body before passing it on.
 */
package com.qihoo.http;

import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.RealNameStore;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.http.client2.CommonRequest;
import com.qihoo.http.client2.GameRequest;
import com.qihoo.http.client2.SignedRequest;
import com.qihoo.http.request.model.HttpCallback;
import com.qihoo.http.request.model.HttpData;

import java.util.HashMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthClient {
    /**
     * The endpoint bases end in '?' so that query parameters can follow them directly.
     */
    public static final String MSG_LATEST_URL = "http://msg.sdk.example/msg/get_latest.json?";
    public static final String AUTH_CHECK_URL = "https://pay.sdk.example/user/check_authentication.json?";
    public static final String AUTH_V2_URL = "https://pay.sdk.example/internal/authentication_v2.json?";
    /**
     * Backs both encryptedRequest and plainRequest; the flag only toggles SignedRequest's
     * encryption, while cookie handling and execution are the same.
     */
    private static boolean requestEncryptedOrPlain(boolean isEncrypted,final String urlString,
                                                   final HashMap<String, String> getParamsMap,
                                                   final HashMap<String, String> postParamsMap,
                                                   final HttpCallback callback) {
        SignedRequest request = new SignedRequest();
        request.setUseEncrypt(isEncrypted);
        String cookie = DebugHelper.getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            request.addHeader("Cookie", cookie);
        }
        return request.execute(DebugHelper.getActivity(), urlString, getParamsMap, postParamsMap, callback);
    }

    public static boolean encryptedRequest(String urlString,
                                           HashMap<String, String> getParamsMap,
                                           HashMap<String, String> postParamsMap,
                                           final HttpCallback callback) {
        return requestEncryptedOrPlain(true,urlString, getParamsMap, postParamsMap, callback);
    }

    public static boolean plainRequest(String urlString,
                                       HashMap<String, String> getParamsMap,
                                       HashMap<String, String> postParamsMap,
                                       final HttpCallback callback) {
        return requestEncryptedOrPlain(false,urlString, getParamsMap, postParamsMap, callback);
    }

    /**
     * Sends a GameRequest whose body is a signed string rather than a map. POST parameters are
     * used when non-empty, otherwise GET parameters. The chosen map is copied into a TreeMap so
     * keys are in ascending order before DeviceUtils signs them with the device mid. If both maps
     * are null or empty, the body argument is null and nothing is signed.
     */
    public static boolean sendSignedPost(String urlString, HashMap<String, String> getParamsMap,
                                         HashMap<String, String> postParamsMap,
                                         final HttpCallback callback) {
        GameRequest request = new GameRequest();
        AtomicBoolean isPost = new AtomicBoolean(false);
        if (null != postParamsMap && postParamsMap.size() > 0) {
            isPost.set(true);
        }
        HashMap<String,String> paramsMap = new HashMap<String,String>();
        if(isPost.get()){
            paramsMap = postParamsMap;
        }else{
            paramsMap = getParamsMap;
        }
        String signedQueryString = null;
        if (null != paramsMap && paramsMap.size() > 0) {
            TreeMap<String, String> treeSortParams = new TreeMap<String, String>(paramsMap);
            String midStr = DeviceUtils.getDeviceIdMid(DebugHelper.getContext());
            signedQueryString = DeviceUtils.signParams(treeSortParams, midStr);
        }
        String cookie = DebugHelper.getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            request.addHeader("Cookie", cookie);
        }
        return request.execute(DebugHelper.getActivity(), urlString, null, signedQueryString, callback);
    }

    /**
     * Builds the same sorted, device-signed string as sendSignedPost, but appends it to the URL
     * plus a trailing '&' and executes a CommonRequest with no parameter maps. The string is
     * appended without a separator, so urlString must already end in one, as the '?' endpoints
     * here do. With no parameters the URL is left unchanged.
     */
    public static boolean sendSignedGet(String urlString, HashMap<String, String> getParamsMap,
                                        HashMap<String, String> postParamsMap,
                                        final HttpCallback callback) {
        CommonRequest request = new CommonRequest();

        AtomicBoolean isPost = new AtomicBoolean(false);
        if (null != postParamsMap && postParamsMap.size() > 0) {
            isPost.set(true);
        }
        HashMap<String,String> paramsMap = new HashMap<String,String>();
        if(isPost.get()){
            paramsMap = postParamsMap;
        }else{
            paramsMap = getParamsMap;
        }
        String signedQueryString = null;
        if (null != paramsMap && paramsMap.size() > 0) {
            TreeMap<String, String> treeSortParams = new TreeMap<String, String>(paramsMap);
            String midStr = DeviceUtils.getDeviceIdMid(DebugHelper.getContext());
            signedQueryString = DeviceUtils.signParams(treeSortParams, midStr);
        }

        if (!TextUtils.isEmpty(signedQueryString)) {
            urlString += signedQueryString;
            urlString += "&";
        }
        String cookie = DebugHelper.getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            request.addHeader("Cookie", cookie);
        }
        request.setNeedPName(false);
        return request.execute(DebugHelper.getActivity(), urlString, null,null,callback);
    }

    /**
     * Posts a caller-built body as is, with GET parameters passed through unsigned and the debug
     * cookie attached when present.
     */
    public static boolean postRawBody(String urlString, HashMap<String, String> getParamsMap,
                                      StringBuilder bodyStr,
                                      final HttpCallback callback) {
        GameRequest request = new GameRequest();
        String cookie = DebugHelper.getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            request.addHeader("Cookie", cookie);
        }
        return request.execute(DebugHelper.getActivity(), urlString, getParamsMap, bodyStr, callback);
    }

    /**
     * Does nothing when intent or callback is null. Otherwise the callback gets a single string:
     * the success body (possibly rewrapped by checkAuthentication), else the error body, else a
     * fixed fallback message when data is null or its error body is empty.
     */
    public static void checkAuthenticationFromIntent(Intent intent, final IDispatcherCallback callback) {
        if (null != intent && null != callback) {
            String access_token = intent.getStringExtra("access_token");
            String qid = intent.getStringExtra("qihoo_user_id");
            String real_name_from = RealNameStore.getRealNameFrom(intent);
            checkAuthentication(access_token, qid, real_name_from, new HttpCallback() {

                @Override
                public void onResult(HttpData data) {
                    if (data != null && data.isSuccess()) {
                        callback.onFinished(data.result);
                    } else {
                        String bodyString;
                        if (data != null && !TextUtils.isEmpty(data.errorBody)) {
                            bodyString = data.errorBody;
                        } else {
                            bodyString = "未知错误检查网络";
                        }
                        callback.onFinished(bodyString);
                    }
                }
            });

        }
    }

    /**
     * When access_token or qid is empty, returns false and reports synchronously without any
     * network call; the HttpData then has errorCode -1, a null result and a JSON errorBody with
     * error_code "-1". Otherwise the return value is whatever plainRequest returns, and the result
     * arrives later through callback, which may be null.
     */
    public static boolean checkAuthentication(final String access_token, final String qid, final String from, final HttpCallback callback) {
        String bodyString;
        if (TextUtils.isEmpty(access_token)) {
            HttpData data_tmp = new HttpData();
            bodyString = "{\"error_code\":\"-1\",\"error_msg\":\"防沉迷参数ACCESS_TOKEN为空，无法调用防沉迷\",\"content\":\"防沉迷参数ACCESS_TOKEN为空，无法调用防沉迷\"}";
            data_tmp.errorBody = bodyString;
            data_tmp.result = null;
            data_tmp.errorCode = -1;
            if (callback != null) {
                callback.onResult(data_tmp);
            }
            return false;
        }

        if (TextUtils.isEmpty(qid)) {
            HttpData data_tmp = new HttpData();
            bodyString = "{\"error_code\":\"-1\",\"error_msg\":\"防沉迷参数QIHOO_USER_ID为空，无法调用防沉迷\",\"content\":\"防沉迷参数QIHOO_USER_ID为空，无法调用防沉迷\"}";
            data_tmp.errorBody = bodyString;
            data_tmp.result = null;
            data_tmp.errorCode = -1;
            if (callback != null) {
                callback.onResult(data_tmp);
            }
            return false;
        }

        // The three values go out unencrypted as the query-parameter map of plainRequest, with no
        // POST map.
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("qids", qid);
        postParams.put("access_token", access_token);
        postParams.put("idcard_check_type", from);
        return plainRequest(AUTH_CHECK_URL, postParams, null, new HttpCallback() {

            @Override
            public void onResult(HttpData data) {
                // Only successful responses are inspected; failures reach callback unchanged.
                if (data != null && data.isSuccess()) {
                    String originalBody = data.result;
                    SdkLogger.logDebug("654okhttp", "防沉迷原始数据 （母体）：【" + data.result+"】");
                    try {
                        // getJSONArray throws if the body is not JSON or has no "ret" array, and
                        // the catch then keeps the body exactly as received.
                        JSONObject bodyJSONObject = new JSONObject(data.result);
                        JSONArray retJSONArray = bodyJSONObject.getJSONArray("ret");
                        // Wrap a non-empty result in the error_code/content envelope
                        if (retJSONArray != null && retJSONArray.length() > 0) {
                            // For example, a body {"ret":[...]} becomes
                            // {"error_code":"0","error_msg":...,"content":{"ret":[...]}}; an empty
                            // "ret" array leaves the body unchanged.
                            data.result = "{\"error_code\":\"0\",\"error_msg\":\"请求成功\",\"content\":" + data.result + "}";
                            SdkLogger.logDebug("654okhttp", "组合防沉迷数据（母体） SUCCESS：【" + data.result+"】");

                        }
                    } catch (final Exception e) {
                        data.result = originalBody;
                    }
                }
                if (null != callback) {
                    callback.onResult(data);
                }
            }


        });



    }

}
