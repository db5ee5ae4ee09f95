/*
 * Asks the server to remove a bound withholding account for the current user and reads back an
 * error code and message. HttpAsyncTask drives the steps: buildGetUrl returns null, leaving
 * buildPostUrl and buildPostParams to describe the request. parseResponse turns the JSON reply
 * into an UnbindResult for the listener. Because isCacheEnabled returns true, the signed fields
 * are always wrapped in a random-key encryption before sending.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.passport.CryptoManager;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 360支付中心 解绑支付宝代扣 Task
 */
public class AlipayUnbindTask extends
        HttpAsyncTask<AlipayUnbindTask.UnbindResult> {
    /** 当前任务的TAG */
    private static final String TAG = "UnbindZfbdkTask";

    private static final String UNSIGN_URL = "https://mgame.360.cn/zfbpay/unsign.json";

    /**
     * Holds the reply's error_code and error fields; errorCode is -1 when the reply has no usable
     * error_code.
     */
    public class UnbindResult {
        int errorCode;
        String errorMessage;

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    /**
     * 构造方法
     *
     * @param context  context
     * @param listener Callback
     */
    public AlipayUnbindTask(Context context,
                          ResultCallback<UnbindResult> listener) {
        super(context, listener, true);
    }

    @Override
    protected String buildGetUrl(Context context, String... params) {
        return null;
    }

    /**
     * @return "https://mgame.360.cn/zfbpay/unsign.json"
     */
    @Override
    protected String buildPostUrl() {
        return UNSIGN_URL;
    }

    @Override
    protected Map<String, String> buildPostParams(Context context, String... params) {
        // params[0] is the bound account number. An empty or missing one returns null before any
        // cookie read or signing.
        String bindAlipayAccount = getParam(0, params);
        if (TextUtils.isEmpty(bindAlipayAccount)) {
            SdkLogger.logWarn(TAG, "UnbindZfbdkTask: alipay account is null!");
            return null;
        }
        CookieUtils.getCookie();
        Map<String, String> param = new TreeMap<String, String>();
        param.put("user_id", CurrentUser.getQid()); // 360账号id
        param.put("account_no", bindAlipayAccount); // 支付宝账号
        param.put("app_key", DeviceUtils.getAppKey(context)); // appkey
        param.put("access_token", CookieUtils.getUserName()); // access_token
        // sign is the string signParams returns for the sorted map, and it is the payload
        // encrypted below.
        String sign = DeviceUtils.signParams(param,
                DeviceUtils.getDeviceIdMid(context));
        Map<String, String> postParams = param;
        if (isCacheEnabled()) {
            // 用随机密钥加密参数, 密钥本身再经RSA加密
            String k = SocialUtils.generateShortRandomId();
            // d is made before k is replaced by its CryptoManager-encrypted form, so d is
            // encrypted with the plain random key.
            String d = Crypto.encryptToBase64(sign, k);
            k = CryptoManager.getInstance().encrypt(k);
            // The new map replaces param entirely, so user_id, account_no and the other plain
            // fields travel only inside d.
            postParams = new TreeMap<String, String>();
            postParams.put("k", k);
            postParams.put("d", d);
            SdkLogger.logDebug(TAG, buildPostUrl(), "?k=", k, "&d=", d);
        }
        // m2 is added on either branch and is not encrypted.
        postParams.put("m2", DeviceUtils.getM2(context));
        return postParams;
    }

    @Override
    protected UnbindResult parseResponse(JSONObject httpResponse) {
        if (httpResponse != null) {
            UnbindResult result = new UnbindResult();
            // optInt falls back to -1 when error_code is missing or not numeric; optString gives
            // an empty string when error is missing.
            result.errorCode = httpResponse.optInt("error_code", -1);
            result.errorMessage = httpResponse.optString("error");
            return result;
        }
        // A null reply yields a null result rather than an UnbindResult.
        return null;
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

}
