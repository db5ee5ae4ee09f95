/*
 * Request helper that adds a fixed set of device, app and identifier parameters to each call and
 * starts it through HttpUtils, passing itself as the BaseRequest callback. The GET, cookie GET and
 * POST entry points each log and throw on a null context or an empty URL. They then merge
 * parameters and keep the returned task so isRunning can report progress. Results arrive in
 * onResponse, which forwards them to the ResponseCallback. requestSync performs the same GET on
 * the calling thread and returns the response directly.
 */
package com.qihoo.gamecenter.sdk.common.config;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.net.request.BaseRequest;
import com.qihoo.gamecenter.sdk.common.net.request.ResponseCallback;
import com.qihoo.gamecenter.sdk.common.net.request.ServerResponse;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.HashMap;

/**
 * Http请求通用Model
 */
public class HttpResponse2 extends BaseRequest {
    public HttpResponse2(Context context, ResponseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setSecretable(boolean isSecret) {
        this.isSecretable = isSecret;
    }

    /**
     * Passed to every HttpUtils call; true unless setSecretable changes it.
     */
    protected boolean isSecretable = true;
    private static String TAG = "GeneralHttpTaskModel";
    protected Context context;
    protected ResponseCallback callback;
    /**
     * Holds only the most recent task, so starting a second request replaces what isRunning looks
     * at.
     */
    protected HttpRequestTask task = null;

    public boolean isRunning() {
        if (task == null) {
            return false;
        }
        // PENDING and RUNNING both count as running; a field that was never assigned counts as not
        // running.
        if (AsyncTask.Status.FINISHED == task.getStatus()) {
            return false;
        }
        return true;
    }

    /**
     * 同步发起请求
     */
    public ServerResponse requestSync(String url, HashMap<String, String> params, String cookie) throws Exception {

        // Same checks as the async paths; requestSync does not touch task, so isRunning is
        // unaffected.
        if (context == null) {
            Exception e = new Exception("context can not be empty,pls check again.");
            SdkLogger.logError(TAG, e);
            throw e;
        }
        if (TextUtils.isEmpty(url)) {
            Exception e = new Exception("http url can not be empty,pls check again.");
            SdkLogger.logError(TAG, e);
            throw e;
        }
        SdkLogger.logDebug(TAG, "URL:" + url);
        HashMap<String, String> requestParams = buildParams(params);
        // buildParams returns null only for a null context, which was rejected above, so a map
        // always reaches HttpUtils here.
        return HttpUtils.httpGet(context, url, requestParams, cookie, isSecretable);
    }

    public void startGetRequest(String url, HashMap<String, String> params, String cookie) throws Exception {

        if (context == null) {
            Exception e = new Exception("context can not be empty,pls check again.");
            SdkLogger.logError(TAG, e);
            throw e;
        }
        if (TextUtils.isEmpty(url)) {
            Exception e = new Exception("http url can not be empty,pls check again.");
            SdkLogger.logError(TAG, e);
            throw e;
        }
        SdkLogger.logDebug(TAG, "URL:" + url);

        HashMap<String, String> requestParams = buildParams(params);
        task = HttpUtils.startAsyncRequest(context, url, requestParams, this, cookie, isSecretable);

    }

    /**
     * 带有cookie 的
     *
     * @param url
     * @param params
     * @param cookie
     * @throws Exception
     */
    public void startGetRequestWithCookie(String url, HashMap<String, String> params, String cookie) throws Exception {

        if (context == null) {
            Exception e = new Exception("context can not be empty,pls check again.");
            SdkLogger.logError(TAG, e);
            throw e;
        }
        if (TextUtils.isEmpty(url)) {
            Exception e = new Exception("http url can not be empty,pls check again.");
            SdkLogger.logError(TAG, e);
            throw e;
        }
        SdkLogger.logDebug(TAG, "URL:" + url);
        HashMap<String, String> requestParams = buildParams(params);
        // Differs from startGetRequest only in the HttpUtils entry point it uses.
        task = HttpUtils.startAsyncRequest2(context, url, requestParams, this, cookie, isSecretable);

    }

    /**
     * 将公参加到参数列表中
     */
    private HashMap<String, String> buildParams(HashMap<String, String> params) {

        HashMap<String, String> allParams = null;
        if (context == null) {
            return allParams;
        }
        allParams = buildCommonParams(context);
        // Caller values are applied after the common ones, so a caller key such as channel
        // overrides the common value.
        if (params != null && params.size() > 0) {
            allParams.putAll(params);
        }
        // Values, including device identifiers, are written to the debug log only when the logging
        // toggle is on.
        if (QhSdkToggle.getInstance().isLog()) {
            logParams(allParams);
        }
        return allParams;
    }

    private void logParams(HashMap<String, String> params) {

        if (params == null) {
            SdkLogger.logDebug(TAG, "map object is null. ");
        } else {
            String key = "";
            String val = "";
            for (String s : params.keySet()) {
                key = s;
                if (!TextUtils.isEmpty(s)) {
                    val = params.get(s);
                }
                SdkLogger.logDebug(TAG, "[key:" + key + ",  val:" + val + "] ");
            }
        }

    }

    /**
     * 开始post请求
     * postHTTPRequestParams 为空时改为 get 请求
     *
     * @param url                   请求的地址
     * @param getHTTPRequestParams  get方式的参数
     * @param postHTTPRequestParams post方式的参数
     * @throws Exception
     */
    public void startPostRequest(String url, HashMap<String, String> getHTTPRequestParams, HashMap<String, String> postHTTPRequestParams, String cookie) throws Exception {

        if (context == null) {
            Exception e = new Exception("context can not be empty,pls check again.");
            SdkLogger.logError(TAG, e);
            throw e;
        }
        if (TextUtils.isEmpty(url)) {
            Exception e = new Exception("http url can not be empty,pls check again.");
            SdkLogger.logError(TAG, e);
            throw e;
        }

        // A null body turns the call into startGetRequest with the GET params, so common
        // parameters are added there. An empty but non-null body still goes out as a POST.
        if (postHTTPRequestParams == null) {
            startGetRequest(url, getHTTPRequestParams, cookie);
            return;
        }
        HashMap<String, String> allGetParams = null;
        // Common parameters go only into the query map; the body is sent exactly as given.
        allGetParams = buildCommonParams(context);
        if (getHTTPRequestParams != null && getHTTPRequestParams.size() > 0) {
            allGetParams.putAll(getHTTPRequestParams);
        }
        SdkLogger.logDebug(TAG, "URL:" + url);
        if (QhSdkToggle.getInstance().isLog()) {
            // Logs the caller's query map rather than the merged one, so common parameters do not
            // appear here.
            logParams(getHTTPRequestParams);
            logParams(postHTTPRequestParams);
        }
        // 调用异步请求Post
        task = HttpUtils.startAsyncPost(context, url, allGetParams, postHTTPRequestParams, this, cookie, isSecretable);
    }


    /**
     * 构建一些请求的公共参数
     *
     * @param context
     * @return
     */
    protected HashMap<String, String> buildCommonParams(Context context) {

        if (context == null) {
            // Returns null for a null context; every caller in this class has already rejected
            // that case.
            return null;
        }
        HashMap<String, String> allParams = new HashMap<String, String>();
        // A failure reading m1 or m2 is logged, and the remaining parameters are still filled in.
        try {
            allParams.put("m1", DeviceUtils.getM1(context));
            allParams.put("m2", DeviceUtils.getM2(context));
        } catch (Throwable e) {
            SdkLogger.logError(TAG, e);
        }
        allParams.put("nt", String.valueOf(SocialUtils.getCurrentNetworkType(context)));
        SdkLogger.logDebug(TAG, "nt = " + String.valueOf(SocialUtils.getCurrentNetworkType(context)));

        allParams.put("appkey", DeviceUtils.getAppKey(context));
        SdkLogger.logDebug(TAG, "appkey = " + DeviceUtils.getAppKey(context));
        // Concatenation with an empty string turns the SDK version into text.
        allParams.put("sdkver", DeviceUtils.getSdkVersion() + "");
        allParams.put("pname", context.getPackageName());
        allParams.put("os", android.os.Build.VERSION.RELEASE);
        allParams.put("model", android.os.Build.MODEL);
        // Reads this.context rather than the parameter; the two are the same object whenever this
        // class makes the call.
        allParams.put("channel", DeviceUtils.getChannel(this.context));
        SdkLogger.logDebug(TAG, "channel = " + DeviceUtils.getChannel(this.context));

        // dudai is always present, as 1 or 0 depending on the toggle.
        if (QhSdkToggle.getInstance().isDudai()) {
            allParams.put("dudai", "1");
            SdkLogger.logDebug(TAG, "dudai 1111");
        } else {
            allParams.put("dudai", "0");
            SdkLogger.logDebug(TAG, "no dudai 0000");
        }

        // Empty identifiers are sent as empty strings. An exception while reading either value
        // leaves both qdas_m2 and oaid out, because both puts come after both reads.
        try {
            String qdas = QhOaidUtils.getQdasM2(context);
            SdkLogger.logDebug("qh_oaid", "21qdasM2=", qdas);
            String oaid = QhOaidUtils.getOaidFromSdk();
            SdkLogger.logDebug("qh_oaid", "21oaid=", oaid);
            allParams.put("qdas_m2", TextUtils.isEmpty(qdas) ? "" : qdas);
            allParams.put("oaid", TextUtils.isEmpty(oaid) ? "" : oaid);
        } catch (Exception e) {
        }

        return allParams;
    }


    /**
     * 请求结果回调方法,子类如需对结果做自己的处理可以重写这个方法,
     * 重写时应调用 super.onResponse(result); 否则 callback 收不到结果
     *
     * @param result 请求后的结果
     */
    @Override
    public void onResponse(ServerResponse result) {

        // A null result is still forwarded, so the callback must handle null.
        if (callback != null) {
            callback.onResponse(result);
        }

        SdkLogger.logDebug(TAG, "mCallback is null:"
                , callback == null
                , "  result:"
                , result != null ? result.rawResponse : " Invalid result error,OkHttpResult is null object.");
    }


}
