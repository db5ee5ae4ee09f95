/*
 * Asks the server by POST for the user's has_mobilepwd and has_qcoinpwd flags and wraps the reply
 * in a MobilePwdResult. buildPostParams needs only the user id, and adds the app key and two
 * values cut from the current user's cookie array. It then encrypts the signed data into a k/d
 * pair. parseResponse keeps both flags as strings and falls back to error_msg when error is empty.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.passport.CryptoManager;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 查询支付密码是否存在
 *
 */
public class QueryMobilePwdTask extends com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask<QueryMobilePwdTask.MobilePwdResult> {

    private static final String logTag = "QueryMobilePwdTask";
    private static final String mobilePwdQueryUrl = "https://games.example/mobile/query_mobilepwd.json";

    public QueryMobilePwdTask(Context ctx, com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask.ResultCallback<MobilePwdResult> cb) {
        super(ctx, cb, true);
    }

    /**
     * Only index 0 is required; unlike the coupon queries, no access token or timestamp is sent.
     */
    private Map<String, String> buildParams(Context context, String... args) {
        String qihooId = getParam(0, args);
        if (TextUtils.isEmpty(qihooId)) {
            SdkLogger.logWarn(logTag, "SetRiskLimitTask: qihooId is null!");
            return null;
        }
        String[] cookies = CurrentUser.getCookieArray();
        // Entry 0 feeds qcookie and entry 1 feeds tcookie. substring(2) drops the first two
        // characters of a non-empty entry, so a seven-character entry sends its last five. A null
        // or empty entry sends an empty string.
        String qCookie = !TextUtils.isEmpty(cookies[0]) ? cookies[0].substring(2) : "";
        String tCookie = !TextUtils.isEmpty(cookies[1]) ? cookies[1].substring(2) : "";

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("user_id", qihooId);
        params.put("app_key", DeviceUtils.getAppKey(context));
        params.put("qcookie", qCookie);
        params.put("tcookie", tCookie);
        String originData = DeviceUtils.signParams(params, DeviceUtils.getDeviceIdMid(context));
        SdkLogger.logDebug(logTag, "params=", String.valueOf(params.keySet()));
        // isCacheEnabled always returns true here, so the four plain fields are replaced by k and
        // d. k is the CryptoManager-encrypted random key, and d is the signed data encrypted with
        // that key.
        if (isCacheEnabled()) {
            cookie = SocialUtils.generateShortRandomId();
            String encryptedData = Crypto.encryptToBase64(originData, cookie);
            String encryptedKey = CryptoManager.getInstance().encrypt(cookie);
            params = new TreeMap<String, String>();
            params.put("k", encryptedKey);
            params.put("d", encryptedData);
            SdkLogger.logDebug(logTag, buildPostUrl(), "?k=", encryptedKey, "&d=", encryptedData);
        }
        return params;
    }

    @Override
    protected Map<String, String> buildPostParams(Context context, String... args) {
        return buildParams(context, args);
    }


    @Override
    protected MobilePwdResult parseResponse(JSONObject json) {
        if (null == json) {
            return null;
        }
        final MobilePwdResult result = new MobilePwdResult();
        result.errorCode = json.optInt("error_code", -1);
        result.error = json.optString("error");
        // optString gives an empty string when a flag is missing, so the flag getters below see ""
        // and return false.
        result.hasMobilePwd = json.optString("has_mobilepwd");
        result.hasQcoinPwd = json.optString("has_qcoinpwd");
        if (TextUtils.isEmpty(result.error)) {
            result.error = json.optString("error_msg");
        }
        return result;
    }

    @Override
    protected String buildGetUrl(Context context, String... params) {
        return null;
    }

    @Override
    protected String buildPostUrl() {
        return mobilePwdQueryUrl;
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    public static class MobilePwdResult {
        private String hasMobilePwd;
        private String hasQcoinPwd;
        private String error;
        /**
         * Starts at -1, and parseResponse also uses -1 when error_code is missing, so such a
         * result reports failure.
         */
        private int errorCode = -1;

        public MobilePwdResult() {
        }

        /**
         * True only for the exact string "1"; any other value, including "", gives false.
         */
        public boolean hasMobilePwd() {
            return hasMobilePwd.equals("1");
        }

        public boolean hasQcoinPwd() {
            return hasQcoinPwd.equals("1");
        }

        public String getError() {
            return error;
        }

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public int getErrorCode() {
            return errorCode;
        }

    }
}
