/*
 * Queries the user's risk-limit settings as a background POST. buildParams takes a user id, an
 * access token and a has-mobile-password flag by position, and adds two cookie values from
 * CurrentUser. It signs the sorted map with the device id and sends it encrypted as k and d. On
 * success, parseResponse fills a QueryRiskLimitResult with the pin amount, the limit switch, the
 * password flag and the list of valid amounts.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.passport.CryptoManager;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryRiskLimitTask extends HttpAsyncTask<QueryRiskLimitTask.QueryRiskLimitResult> {
    private static final String TAG = "MMQueryRiskLimitTask";
    private static final String URL = "https://api.example/bankpay/query_limit.json";

    public QueryRiskLimitTask(Context context, ResultCallback<QueryRiskLimitTask.QueryRiskLimitResult> listener) {
        super(context, listener, true);
    }

    /**
     * Indices 0 and 1 are required, and an empty value returns null. Index 2 only triggers a
     * warning, and its value is still sent as has_mobilepwd.
     */
    private Map<String, String> buildParams(Context context, String... params) {
        String userId = getParam(0, params);
        if (TextUtils.isEmpty(userId)) {
            SdkLogger.logWarn(TAG, "MMQueryRiskLimitTask: userId is null!");
            return null;
        }

        String accessToken = getParam(1, params);
        if (TextUtils.isEmpty(accessToken)) {
            SdkLogger.logWarn(TAG, "MMQueryRiskLimitTask: access token is null!");
            return null;
        }

        String hasMobilePwd = getParam(2, params);
        if (TextUtils.isEmpty(hasMobilePwd)) {
            SdkLogger.logWarn(TAG, "MMQueryRiskLimitTask: hasMobilePwd is null!");
        }

        // A null cookie array stops the request. Otherwise entries 0 and 1 are used as the q and t
        // cookies.
        String[] qtCookies = CurrentUser.getCookieArray();
        if (qtCookies == null) {
            SdkLogger.logWarn(TAG, "MMQueryRiskLimitTask: qtCookies is null!");
            return null;
        }
        String qCookie = "";
        String tCookie = "";
        // The first two characters of each cookie are dropped, so a value "xxabc" is sent as
        // "abc". An empty entry is sent as an empty string.
        if (!TextUtils.isEmpty(qtCookies[0])) {
            qCookie = qtCookies[0].substring(2);
        }
        if (!TextUtils.isEmpty(qtCookies[1])) {
            tCookie = qtCookies[1].substring(2);
        }
        // Sorted key order: access_token, app_key, has_mobilepwd, qcookie, tcookie, user_id.
        TreeMap<String, String> p = new TreeMap<>();
        p.put("user_id", userId);
        p.put("app_key", DeviceUtils.getAppKey(context));
        p.put("access_token", accessToken);
        p.put("qcookie", qCookie);
        p.put("tcookie", tCookie);
        p.put("has_mobilepwd", hasMobilePwd);

        String signedQuery = DeviceUtils.signParams(p, DeviceUtils.getDeviceIdMid(context));
        // isCacheEnabled is true here, so the six plain fields are always replaced by k and d.
        if (isCacheEnabled()) {
            // Signed params are encrypted with a random key; the key is sent encrypted as "k"
            cookie = SocialUtils.generateShortRandomId();
            String d = Crypto.encryptToBase64(signedQuery, cookie);
            String k = CryptoManager.getInstance().encrypt(cookie);
            p = new TreeMap<>();
            p.put("k", k);
            p.put("d", d);
            SdkLogger.logDebug(TAG, new Object[]{buildPostUrl(), "?k=", k, "&d=", d});
        }
        return p;
    }

    @Override
    protected Map<String, String> buildPostParams(Context context, String... params) {
        return buildParams(context, params);
    }

    @Override
    protected QueryRiskLimitTask.QueryRiskLimitResult parseResponse(JSONObject obj) {
        SdkLogger.logVerbose("jw", "json:"+obj.toString());
        QueryRiskLimitTask.QueryRiskLimitResult ret = new QueryRiskLimitTask.QueryRiskLimitResult();
        ret.errorCode = obj.optInt("error_code", -1);
        ret.errorMsg = obj.optString("error");
        if (TextUtils.isEmpty(ret.errorMsg)) {
            ret.errorMsg = obj.optString("error_msg");
        }
        if (ret.isSuccess()) {
            // Defaults when a field is missing: pin_amount is 20000 and limit_switch is 0, which
            // isLimitSwitchOn reads as off.
            ret.pinAmount = obj.optLong("pin_amount", 20000L);
            ret.limitSwitch = obj.optInt("limit_switch", 0);
            ret.hasMobilePwd = obj.optString("has_mobilepwd");
            // Each entry is copied in turn. A non-numeric entry becomes -1, so [100, "x", 500]
            // gives {100, -1, 500}. A missing array leaves validAmounts null.
            JSONArray jAmounts = obj.optJSONArray("valid_amounts");
            if (jAmounts != null) {
                int count = jAmounts.length();
                ret.validAmounts = new long[count];
                for (int i = 0; i < count; i++) {
                    ret.validAmounts[i] = jAmounts.optLong(i, -1);
                }
            }
        }
        return ret;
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
     * A failed reply sets only errorCode and errorMsg. pinAmount and limitSwitch stay 0, and
     * validAmounts and hasMobilePwd stay null.
     */
    public static class QueryRiskLimitResult {
        private int limitSwitch;
        private String hasMobilePwd;
        private int errorCode = -1;
        private long[] validAmounts;
        private long pinAmount;
        private String errorMsg;

        public long[] getValidAmounts() {
            return this.validAmounts;
        }

        public long getPinAmount() {
            return this.pinAmount;
        }

        /**
         * True only when has_mobilepwd was exactly "1".
         */
        public boolean isMobilePwdSet() {
            return hasMobilePwd.equals("1");
        }

        /**
         * Only the value 1 counts as on. The default 0 and any other number count as off.
         */
        public boolean isLimitSwitchOn() {
            return this.limitSwitch == 1;
        }

        public boolean isSuccess() {
            return this.errorCode == 0;
        }

        public String getErrorMsg() {
            return this.errorMsg;
        }

        public int getErrorCode() {
            return this.errorCode;
        }
    }
}
