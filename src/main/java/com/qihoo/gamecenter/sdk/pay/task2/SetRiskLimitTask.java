/*
 * Sends a new pin amount for the user's risk limit as a background POST and reports whether the
 * server accepted it. The user id, access token and pin amount string are all required. They are
 * placed in a sorted map, signed with the device id and sent encrypted as k and d. The reply is
 * reduced to an error code and message, and one code is marked as a pin error.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.passport.CryptoManager;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class SetRiskLimitTask extends HttpAsyncTask<SetRiskLimitTask.SetRiskLimitResult> {
    private static final String TAG = "MMSetRiskLimitTask";
    private static final String URL = "https://api.example/bankpay/set_limit.json";

    public SetRiskLimitTask(Context context, ResultCallback<SetRiskLimitTask.SetRiskLimitResult> listener) {
        super(context, listener, true);
    }

    /**
     * Params by position: 0 is the user id, 1 the access token and 2 the pin amount. Any empty one
     * gives a warning and a null return. The amount is passed on as the caller's string and is not
     * parsed.
     */
    private Map<String, String> buildParams(Context context, String... params) {
        String userId = getParam(0, params);
        if (TextUtils.isEmpty(userId)) {
            SdkLogger.logWarn("MMSetRiskLimitTask", "SetRiskLimitTask: userId is null!");
            return null;
        }

        String accessToken = getParam(1, params);
        if (TextUtils.isEmpty(accessToken)) {
            SdkLogger.logWarn("MMSetRiskLimitTask", "SetRiskLimitTask: access token is null!");
            return null;
        }

        String pinAmount = getParam(2, params);
        if (TextUtils.isEmpty(pinAmount)) {
            SdkLogger.logWarn("MMSetRiskLimitTask", "SetRiskLimitTask: pin amount is null!");
            return null;
        }
        // Sorted key order: access_token, app_key, pin_amount, user_id.
        TreeMap<String, String> p = new TreeMap<>();
        p.put("user_id", userId);
        p.put("app_key", DeviceUtils.getAppKey(context));
        p.put("access_token", accessToken);
        p.put("pin_amount", pinAmount);

        String signedQuery = DeviceUtils.signParams(p, DeviceUtils.getDeviceIdMid(context));
        // isCacheEnabled is true here, so the request always carries only k and d.
        if (isCacheEnabled()) {
            // Signed params are encrypted with a random key; the key is sent encrypted as "k"
            cookie = SocialUtils.generateShortRandomId();
            String d = Crypto.encryptToBase64(signedQuery, cookie);
            String k = CryptoManager.getInstance().encrypt(cookie);
            p = new TreeMap<>();
            p.put("k", k);
            p.put("d", d);
            SdkLogger.logDebug("MMSetRiskLimitTask", new Object[]{buildPostUrl(), "?k=", k, "&d=", d});
        }
        return p;
    }

    @Override
    protected Map<String, String> buildPostParams(Context context, String... params) {
        return buildParams(context, params);
    }

    @Override
    protected SetRiskLimitTask.SetRiskLimitResult parseResponse(JSONObject obj) {
        if (obj != null) {
            SetRiskLimitTask.SetRiskLimitResult ret = new SetRiskLimitTask.SetRiskLimitResult();
            ret.errorCode = obj.optInt("error_code", -1);
            ret.errorMsg = obj.optString("error");
            if (TextUtils.isEmpty(ret.errorMsg)) {
                ret.errorMsg = obj.optString("error_msg");
            }
            return ret;
        }
        return null;
    }

    @Override
    protected String buildGetUrl(Context context, String... params) {
        return null;
    }

    @Override
    protected String buildPostUrl() {
        return URL;
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    /**
     * errorCode starts at -1, so a result is not successful until a reply sets the code.
     */
    public static class SetRiskLimitResult {
        private int errorCode = -1;
        private String errorMsg;

        /**
         * The code that isPinError matches. A result with this code also reports isSuccess as
         * false.
         */
        public static final int PIN_ERROR_CODE = 4010201;

        public String getErrorMsg() {
            return this.errorMsg;
        }

        public boolean isSuccess() {
            return this.errorCode == 0;
        }

        public boolean isPinError() {
            return this.errorCode == PIN_ERROR_CODE;
        }

        public int getErrorCode() {
            return this.errorCode;
        }
    }
}
