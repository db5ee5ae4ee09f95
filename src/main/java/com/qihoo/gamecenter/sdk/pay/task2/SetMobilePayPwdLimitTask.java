/*
 * Sets a payment limit for the user by POST and reports the outcome in a SetLimitResult.
 * buildPostParams needs five non-empty arguments in order: user id, access token, pin amount,
 * limit switch and password token. It adds the app key and two values cut from the current user's
 * cookie array, and passes the map through signParams. It then posts the result as an encrypted
 * k/d pair. parseResponse keeps only the error code and message.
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

public class SetMobilePayPwdLimitTask extends com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask<SetMobilePayPwdLimitTask.SetLimitResult> {

    private static final String logTag = "SetMobilePayPwdLimitTask";
    private static final String setLimitUrl = "https://games.example/bankpay/set_limit_v2.json";

    public SetMobilePayPwdLimitTask(Context ctx, ResultCallback<SetLimitResult> cb) {
        super(ctx, cb, true);
    }

    /**
     * Argument order differs from the key order: index 2 goes to pin_amount, index 3 to
     * limit_switch and index 4 to token. Any missing or empty argument returns null after a
     * warning.
     */
    private Map<String, String> buildParams(Context context, String... args) {
        String qihooId = getParam(0, args);
        if (TextUtils.isEmpty(qihooId)) {
            SdkLogger.logWarn(logTag, "SetRiskLimitTask: qihooId is null!");
            return null;
        }
        String qihooToken = getParam(1, args);
        if (TextUtils.isEmpty(qihooToken)) {
            SdkLogger.logWarn(logTag, "SetRiskLimitTask: access token is null!");
            return null;
        }
        String pinAmount = getParam(2, args);
        if (TextUtils.isEmpty(pinAmount)) {
            SdkLogger.logWarn(logTag, "SetRiskLimitTask: pin amount is null!");
            return null;
        }
        String limitSwitch = getParam(3, args);
        if (TextUtils.isEmpty(limitSwitch)) {
            SdkLogger.logWarn(logTag, "SetRiskLimitTask: isopen is null!");
            return null;
        }
        String pwdToken = getParam(4, args);
        if (TextUtils.isEmpty(pwdToken)) {
            SdkLogger.logWarn(logTag, "SetRiskLimitTask: pwdToken is null!");
            return null;
        }
        String[] cookies = CurrentUser.getCookieArray();
        // A non-empty cookie entry loses its first two characters through substring(2), and a null
        // or empty one becomes an empty string.
        String qCookie = !TextUtils.isEmpty(cookies[0]) ? cookies[0].substring(2) : "";
        String tCookie = !TextUtils.isEmpty(cookies[1]) ? cookies[1].substring(2) : "";

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("user_id", qihooId);
        params.put("app_key", DeviceUtils.getAppKey(context));
        params.put("access_token", qihooToken);
        // The fifth argument is sent under the plain key token, next to access_token.
        params.put("token", pwdToken);

        params.put("qcookie", qCookie);
        params.put("tcookie", tCookie);

        params.put("limit_switch", limitSwitch);
        params.put("pin_amount", pinAmount);

        // originData is taken from all eight plain fields before the map is swapped for k and d
        // below, and this request includes no timestamp.
        String originData = DeviceUtils.signParams(params, DeviceUtils.getDeviceIdMid(context));
        SdkLogger.logDebug(logTag, "params=", String.valueOf(params.keySet()));
        if (isCacheEnabled()) {
            // A fresh random id per call, held in the inherited cookie field, encrypts originData
            // into d, and CryptoManager encrypts the id into k.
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
    protected SetLimitResult parseResponse(JSONObject json) {
        if (null == json) {
            return null;
        }
        final SetLimitResult result = new SetLimitResult();
        result.errorCode = json.optInt("error_code", -1);
        result.error = json.optString("error");
        // When error is missing or empty, error_msg is used instead, so getError returns whichever
        // of the two the server filled.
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
        return setLimitUrl;
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    public static class SetLimitResult {
        /**
         * isSpecialError tests for exactly this code, letting callers tell it apart from other
         * failures.
         */
        public static final int SPECIAL_ERROR_CODE = 4010201;
        private String error;
        private int errorCode = -1;

        public SetLimitResult() {
        }

        public String getError() {
            return error;
        }

        /**
         * Only error code 0 counts as success, and a missing error_code is read as -1.
         */
        public boolean isSuccess() {
            return errorCode == 0;
        }

        public boolean isSpecialError() {
            return errorCode == SPECIAL_ERROR_CODE;
        }

        public int getErrorCode() {
            return errorCode;
        }

    }
}
