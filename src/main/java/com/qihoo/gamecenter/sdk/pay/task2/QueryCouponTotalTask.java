/*
 * Asks the server for a user's coupon totals by POST and wraps the reply in a CouponTotalResult.
 * buildPostParams needs a non-empty user id and access token, and adds the app key and a seconds
 * timestamp. Because isCacheEnabled always returns true, it posts only an encrypted k/d pair keyed
 * by a fresh random id. On success parseResponse copies valid_coupons and three counts from the
 * total_coupon object. It falls back to "0" for each count when that object is absent.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.passport.CryptoManager;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class QueryCouponTotalTask extends com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask<QueryCouponTotalTask.CouponTotalResult> {

    private static final String logTag = "QueryCouponTotalTask";
    private static final String totalQueryUrl = "https://games.example/coupon/query_total.json";

    public QueryCouponTotalTask(Context ctx, com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask.ResultCallback<CouponTotalResult> cb) {
        super(ctx, cb, true);
    }

    /**
     * Only two arguments are read: the user id at index 0 and the access token at index 1. If
     * either is missing or empty, the method returns null after a warning.
     */
    private Map<String, String> buildParams(Context context, String... args) {
        String qihooId = getParam(0, args);
        if (TextUtils.isEmpty(qihooId)) {
            SdkLogger.logWarn(logTag, "QueryCouponTask: qihooId is null!");
            return null;
        }
        String qihooToken = getParam(1, args);
        if (TextUtils.isEmpty(qihooToken)) {
            SdkLogger.logWarn(logTag, "QueryCouponTask: access token is null!");
            return null;
        }

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("user_id", qihooId);
        params.put("app_key", DeviceUtils.getAppKey(context));
        params.put("access_token", qihooToken);
        params.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        // originData comes from the plain four-field map and is what gets encrypted into d once
        // the map is replaced.
        String originData = DeviceUtils.signParams(params, DeviceUtils.getDeviceIdMid(context));
        SdkLogger.logDebug(logTag, "params=", String.valueOf(params.keySet()));
        // A new random id is stored in the inherited cookie field on each call and used as the key
        // for d, and CryptoManager encrypts that id into k.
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
    protected CouponTotalResult parseResponse(JSONObject json) {
        // A null reply gives a null result rather than a failed one.
        if (null == json) {
            return null;
        }
        SdkLogger.logDebug(logTag, "getHttpResp remoteContent=" + json.toString());
        final CouponTotalResult result = new CouponTotalResult();
        // A missing error_code becomes -1, so isSuccess is false and every count field stays null.
        result.errorCode = json.optInt("error_code", -1);
        result.error = json.optString("error");
        if (result.isSuccess()) {
            result.validCoupons = json.optString("valid_coupons");
            // opt returns null when total_coupon is absent, which leads to the zero branch.
            JSONObject data = (JSONObject) json.opt("total_coupon");//可以空
            if (data != null) {
                SdkLogger.logDebug(logTag, "getHttpResp data=" + data.toString());
                // The counts are read under the keys "1", "2" and "3". When the object is present
                // but lacks one, optString gives an empty string, not "0".
                result.totalOne = data.optString("1");
                result.totalTwo = data.optString("2");
                result.totalThree = data.optString("3");
            } else {
                result.totalOne = "0";
                result.totalTwo = "0";
                result.totalThree = "0";
            }
        }
        return result;
    }

    @Override
    protected String buildGetUrl(Context context, String... params) {
        return null;
    }

    @Override
    protected String buildPostUrl() {
        return totalQueryUrl;
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    /**
     * Counts are kept as strings exactly as read, and on a failed reply all four value fields stay
     * null.
     */
    public static class CouponTotalResult {
        private int errorCode;
        private String error;
        private String validCoupons;
        private String totalOne;
        private String totalTwo;
        private String totalThree;

        public CouponTotalResult() {
        }

        public String getTotalOne() {
            return totalOne;
        }

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public String getError() {
            return error;
        }

        public String getTotalTwo() {
            return totalTwo;
        }

        public String getTotalThree() {
            return totalThree;
        }

        public String getValidCoupons() {
            return validCoupons;
        }

        public int getErrorCode() {
            return errorCode;
        }

    }
}
