/*
 * Generic AsyncTask base for one HTTP call whose JSON reply is turned into a typed result for a
 * ResultCallback. Subclasses supply the URL, the parameters and the parser for the content object.
 * doInBackground runs a GET or POST through OkHttpExecuter with the optional cookie. onPostExecute
 * parses the envelope on the main thread, shows an error toast, and then either starts a logout
 * flow for certain inner error codes or reports once to the callback. The context is held weakly,
 * so a collected context yields the local error envelope instead of a request.
 */
package com.qihoo.gamecenter.sdk.common.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.ApkPluginUser;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http异步请求通用Task，将返回的Json转换为HttpResp，通过ResultCallback回调结果
 */
public abstract class HttpAsyncTask<HttpResp> extends AsyncTask<String, Void, String> {


    /**
     * 调试打印
     */

    private static final String TAG = "HttpAsyncTask";
    private static final int errorCodeSessionExpired1 = 4010201;
    private static final int errorCodeSessionExpired2 = 4010202;
    private static final int errorCodeNetwork1 = 4009911;
    private static final int errorCodeNetwork2 = 4009912;
    private static final int errorCodeNetwork3 = 4009913;
    private static final int errorCodeNetwork4 = 4009914;


    /**
     * Sent with every request; it stays null unless a subclass assigns it before execution.
     */
    protected String cookie = null;
    private boolean isPost;
    private WeakReference<Context> contextRef;
    private ResultCallback<HttpResp> listener;

    public HttpAsyncTask(Context context, ResultCallback<HttpResp> listener, boolean isPost) {
        contextRef = new WeakReference<Context>(context);
        this.listener = listener;
        this.isPost = isPost;
    }

    private Context getContext() {
        if (contextRef != null) {
            return contextRef.get();
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        SdkLogger.logDebug(TAG, "onCancelled=");
        // Dropping the listener on cancellation means a cancelled task never reports to it.
        listener = null;
        super.onCancelled();
    }

    @Override
    protected String doInBackground(String... params) {
        // A collected context, an empty URL or missing POST params all skip the request and return
        // an envelope with error_code 0 and no content. onPostExecute reports that as (0, message,
        // null) and shows no toast.
        Context context = getContext();
        if (context != null) {
            OkHttpExecuter okHttpExecuter = new OkHttpExecuter(context);
            if (isPost) {
                SdkLogger.logError(TAG, "doInBackground......");
                String url = buildPostUrl();
                // Both a non-empty URL and a non-null params array are required before
                // buildPostParams runs.
                if (!TextUtils.isEmpty(url) && params != null) {
                    Map<String, String> postParams = buildPostParams(context, params);
                    return okHttpExecuter.post3(url, postParams, cookie);
                }
            } else {
                String url = buildGetUrl(context, params);
                if (!TextUtils.isEmpty(url)) {
                    return okHttpExecuter.syncGet(url, cookie);
                }
            }
        }

        /*当返回JSON字符串需要丢到onPostExecute中进行JSONObject完全解析，失败则返回null*/
        try {
            /*Context和URL错误的JSON仅仅起到error_code错误提示的作用，不生成Response对象*/
            return new JSONObject().put("error_code", 0).put("error_msg", "Context or URL or Post Params ERROR").toString();
        } catch (JSONException e) {
            SdkLogger.logError(TAG, e.toString());
        }
        // Reached only if building the error envelope fails; onPostExecute then cannot parse null
        // and reports the parse error instead.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        SdkLogger.logDebug(TAG, "onPostExecute=", result);
        // A cancelled task reports nothing. A null or malformed result, or a missing error_code,
        // throws inside the try and is reported as code 0 with the JSON PARSE ERROR message.
        if (!isCancelled()) {
            try {
                Context context = getContext();
                JSONObject jsonObject = new JSONObject(result);
                int errorCode = jsonObject.getInt("error_code");
                String errorMsg = jsonObject.optString("error_msg");
                // Toasts only when the outer code is non-zero and a message is present.
                showErrorToast(getContext(), errorCode, errorMsg);
                JSONObject content = jsonObject.optJSONObject("content");
                if (content != null) {
                    // Defaults to -1 when content has no inner code; -1 matches none of the listed
                    // codes, so parsing proceeds.
                    int errorCodeInside = content.optInt("error_code", -1);
                    if (errorCodeInside == errorCodeSessionExpired1
                            || errorCodeInside == errorCodeSessionExpired2
                            || errorCodeInside == errorCodeNetwork1
                            || errorCodeInside == errorCodeNetwork2
                            || errorCodeInside == errorCodeNetwork4
                            || errorCodeInside == errorCodeNetwork3){
                        // Collapses the six codes into two action codes: both session codes become
                        // errorCodeSessionExpired1 and all four network codes become
                        // errorCodeNetwork1, which is passed to the container activity as
                        // action_code.
                        int login_type = 0;
                        if (errorCodeInside == errorCodeSessionExpired1
                                || errorCodeInside == errorCodeSessionExpired2) {
                            // 登录过期
                            login_type = errorCodeSessionExpired1;
                        } else if (errorCodeInside == errorCodeNetwork1
                                || errorCodeInside == errorCodeNetwork2
                                || errorCodeInside == errorCodeNetwork4
                                || errorCodeInside == errorCodeNetwork3) {
                            login_type = errorCodeNetwork1;
                        }
                        // Uses the context from the weak reference. Only an Activity context can start an
                        // Activity without FLAG_ACTIVITY_NEW_TASK.
                        if (context instanceof Activity) {
                            // 接收到服务端返回的登录态失效，退出登录
                            Intent intent = new Intent();
                            intent.putExtra("action_code", login_type);
                            // SINGLE_TOP reuses the container activity when it is already on top
                            // instead of stacking a second copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                            context.startActivity(intent);
                        }
                        SdkLogger.logDebug("logout_from_apk", "接受到异常退出登录网络返回");
                        if (context != null) {
                            // The logout broadcast goes out for any non-null context, even when no
                            // activity could be started. The early return means the callback is
                            // never invoked for these codes.
                            ApkPluginUser.broadcastLoginOff(context);
                        }
                        return;
                    }
                    // The outer code and message go to the callback along with the subclass-parsed
                    // content; without content the result is null.
                    notifyListener(errorCode, errorMsg, parseResponse(content));
                } else {
                    notifyListener(errorCode, errorMsg, null);
                }
            } catch (Throwable e) {
                SdkLogger.logError(TAG, e.toString());
                notifyListener(0, "JSON PARSE ERROR!!!", null);
            }
        }
    }

    private void notifyListener(int localErrCode, String localErrMsg, HttpResp httpResp) {
        if (listener != null) {
            ResultCallback<HttpResp> callback = listener;
            // The listener is cleared before the call, so each task reports at most once.
            listener = null;/*只回调一次*/
            callback.onResponse(localErrCode, localErrMsg, httpResp);
        }
    }

    /**
     * 请求返回错误信息提示
     *
     * @param context
     * @param errCode
     * @param errMsg
     */
    private void showErrorToast(Context context, int errCode, String errMsg) {
        if (context != null && errCode != 0 && !TextUtils.isEmpty(errMsg)) {
            /*错误提示Toast*/
            SocialUtils.showErrorToastByCode(context, errCode, errMsg, false);
        }
    }

    /**
     * 解析一级网络JSON数据取content里面的值，转化为HttpResp数据
     *
     * @param content
     * @return
     */
    protected abstract HttpResp parseResponse(JSONObject content);

    /**
     * 生成get请求的URL地址
     *
     * @param context
     * @param params
     * @return
     */
    protected abstract String buildGetUrl(Context context, String... params);

    /**
     * 生成post请求的URL地址
     *
     * @return
     */
    protected abstract String buildPostUrl();

    /**
     * 生成post请求的数据
     *
     * @param context
     * @param params
     * @return
     */
    protected abstract Map<String, String> buildPostParams(Context context, String... params);

    /**
     * 获取指定位置上的String值
     *
     * @param index
     * @param params
     * @return
     */
    protected String getParam(int index, String... params) {
        // Example: index 2 with two params, or any negative index, returns null instead of
        // throwing.
        if (params != null && params.length > index && index >= 0) {
            return params[index];
        }
        return null;
    }

    /**
     * 是否启用缓存，默认关闭
     *
     * @return
     */
    protected boolean isCacheEnabled() {
        return false;
    }

    /**
     * 泛型返回接口
     *
     * @param <HttpResp>
     */
    public interface ResultCallback<HttpResp> {
        void onResponse(int localErrCode, String localErrMsg, HttpResp httpResp);
    }
}
