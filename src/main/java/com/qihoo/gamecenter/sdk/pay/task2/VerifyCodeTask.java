/*
 * Asks the server to send an SMS verification code for a card-payment order, using an encrypted
 * POST. It also keeps a static cache of resend countdowns shared by every instance.
 * buildPostParams takes the user id and access token from the intent and the order id and phone
 * number from params. It signs them, encrypts the query with a random key, and posts only the
 * encrypted key and the data. On success, parseResponse starts a countdown for the returned
 * order_id. The static helpers in VerifyCodeResult then read, update or clear that countdown.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.passport.CryptoManager;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class VerifyCodeTask extends HttpAsyncTask<VerifyCodeTask.VerifyCodeResult> {
    private static final String TAG = "OAGetVerifyCodeTask";

    /**
     * Source of the user id and access token. Only the order id and the phone number come from the
     * positional params.
     */
    private Intent intent;
    private static final String VERIFY_URL = "https://api.example/bankpay/getverify.json";

    public VerifyCodeTask(Context context, Intent intent, ResultCallback<VerifyCodeResult> listener) {
        super(context, listener, true);
        this.intent = intent;
    }

    @Override
    protected Map<String, String> buildPostParams(Context context, String... params) {
        String qihooId = this.intent.getStringExtra("qihoo_user_id");

        // 公参 参数检测
        if (TextUtils.isEmpty(qihooId)) {
            SdkLogger.logError(TAG, "@GetBankTask: Qid is NULL!");
            return null;
        }

        String accessToken = this.intent.getStringExtra("access_token");
        if (TextUtils.isEmpty(accessToken)) {
            SdkLogger.logError(TAG, "@GetBankTask: Access token is NULL!");
            return null;
        }

        // Index 0 is the order id and index 1 the card's phone number. Checks run in order, and
        // the first empty value is logged and returns null.
        String orderId = getParam(0, params);
        if (TextUtils.isEmpty(orderId)) {
            SdkLogger.logError(TAG, "@GetBankTask: OrderId is NULL!");
            return null;
        }

        String mobile = getParam(1, params);
        if (TextUtils.isEmpty(mobile)) {
            SdkLogger.logError(TAG, "@GetBankTask: Mobile number is NULL!");
            return null;
        }

        TreeMap<String, String> raw = new TreeMap<String, String>();
        raw.put("app_key", DeviceUtils.getAppKey(context));
        raw.put("user_id", qihooId);
        raw.put("order_id", orderId);
        raw.put("access_token", accessToken);
        raw.put("card_phone", mobile);
        // The current time in milliseconds makes each signed query unique.
        raw.put("t", String.valueOf(System.currentTimeMillis()));

        String deviceIdMid = DeviceUtils.getDeviceIdMid(context);
        String query = DeviceUtils.signParams(raw, deviceIdMid);
        // The signed query is logged in plain text before it is encrypted.
        SdkLogger.logDebug(TAG, buildPostUrl(), "?", query);

        // The signed query is encrypted with a random key, which is sent encrypted as well
        cookie = SocialUtils.generateShortRandomId();
        // The same random id encrypts the data and is itself encrypted into k, and it stays in the
        // inherited cookie field.
        String key = cookie;
        String d = Crypto.encryptToBase64(query, cookie);
        String k = CryptoManager.getInstance().encrypt(key);

        // Only k and d are posted, so every plain field travels inside d.
        TreeMap<String, String> postParams = new TreeMap<String, String>();
        postParams.put("k", k);
        postParams.put("d", d);
        SdkLogger.logDebug(TAG, buildPostUrl(), "?k=", k, "&d=", d);
        return postParams;
    }

    @Override
    protected VerifyCodeResult parseResponse(JSONObject remoteContent) {
        if (remoteContent != null) {
            // A missing error_code becomes -1. Missing error and order_id become empty strings.
            int errorCode = remoteContent.optInt("error_code", -1);

            VerifyCodeResult result = new VerifyCodeResult();
            result.setErrorCode(errorCode);
            result.setErrorMsg(remoteContent.optString("error", ""));
            result.orderId = remoteContent.optString("order_id", "");

            // A missing interval becomes 0. Example: error_code 0, order_id "A" and interval 60
            // store a 60-second countdown for "A" starting now. If order_id is empty,
            // startInterval returns without storing anything.
            int interval = remoteContent.optInt("interval", 0);
            if (errorCode != -1 && errorCode == 0) {
                VerifyCodeResult.startInterval(result.orderId, interval, new String[] { result.getErrorMsg() });
            }

            return result;
        }
        return null;
    }

    @Override
    protected String buildGetUrl(Context context, String... params) {
        return null;
    }

    @Override
    protected String buildPostUrl() {
        return VERIFY_URL;
    }

    public static class VerifyCodeResult {
        public static final int SUCCESS = 0;
        public static final int ERROR_CODE_20 = 20;
        public static final int ERROR_CODE_21 = 21;
        public static final int ERROR_CODE_22 = 22;
        public static final int ERROR_CODE_23 = 23;

        /**
         * Keyed by the order id from successful replies, which the helpers call bindId, and shared
         * by every task. An entry stays until startInterval replaces it or clearCache runs.
         */
        private static HashMap<String, IntervalEntry> cache = new HashMap<String, IntervalEntry>();

        private int errorCode;
        private String errorMsg;
        private String orderId;

        public String getErrorMsg() {
            return this.errorMsg;
        }

        public boolean isSuccess() {
            return this.errorCode == SUCCESS;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        /**
         * Returns "" when the id is empty or has no entry.
         */
        public static String getResponseMsg(String bindId) {
            if (!TextUtils.isEmpty(bindId)) {
                IntervalEntry entry = cache.get(bindId);
                if (entry != null) {
                    return entry.getSuccessMsg();
                }
            }
            return "";
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        /**
         * The stored interval is in seconds, and elapsed time is whole seconds: milliseconds
         * divided by 1000, truncated. Example: with a 60-second interval started 25.7 s ago, diff
         * is 25 and 35 is returned. Started 70 s ago, it returns 0. An unknown id returns 0, and a
         * non-positive stored interval is returned unchanged.
         */
        public static long getRemainingInterval(String bindId) {
            long interval = 0L;
            if (!TextUtils.isEmpty(bindId)) {
                IntervalEntry entry = cache.get(bindId);
                if (entry != null) {
                    interval = entry.getInterval();
                    long start = entry.getStartTime();
                    if (interval > 0L) {
                        long now = System.currentTimeMillis();
                        long diff = (now - start) / 1000L;
                        if (diff <= interval) {
                            interval -= diff;
                        } else {
                            interval = 0L;
                        }
                    }
                }
            }
            SdkLogger.logDebug(VerifyCodeTask.TAG, new Object[] { "GetInterval BindId: ", bindId, " | Interval: ",
                    interval });
            return interval;
        }

        /**
         * Only updates an existing entry. An unknown or empty id is ignored and creates no entry.
         */
        public static void setResponseMsg(String bindId, String successMsg) {
            SdkLogger.logDebug(VerifyCodeTask.TAG, "SetResponseMsg BindId: ", bindId, " | Msg: ", successMsg);
            if (!TextUtils.isEmpty(bindId)) {
                IntervalEntry entry = cache.get(bindId);
                if (entry != null) {
                    entry.setSuccessMsg(successMsg);
                }
            }
        }

        /**
         * A new entry replaces any earlier one for the id, which restarts the countdown from now.
         * The first vararg becomes the message, or "" when none is given.
         */
        public static void startInterval(String bindId, long interval, String... successMsg) {
            SdkLogger.logDebug(VerifyCodeTask.TAG, new Object[] { "SetNewInterval BindId: ", bindId, " | Interval: ",
                    interval });
            if (TextUtils.isEmpty(bindId)) {
                return;
            }
            IntervalEntry entry = new IntervalEntry();
            entry.setInterval(interval);
            entry.setStartTime(System.currentTimeMillis());
            entry.setSuccessMsg((successMsg != null) && (successMsg.length > 0) ? successMsg[0] : "");
            cache.put(bindId, entry);
        }

        public static void clearCache() {
            cache.clear();
        }
    }

    /**
     * One countdown: its length in seconds, its start in epoch milliseconds, and the message to
     * show while it runs.
     */
    private static class IntervalEntry {
        private long interval;
        private long startTime;
        private String successMsg;

        public long getInterval() {
            return this.interval;
        }

        public long getStartTime() {
            return this.startTime;
        }

        public String getSuccessMsg() {
            return this.successMsg;
        }

        public void setInterval(long interval) {
            this.interval = interval;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setSuccessMsg(String successMsg) {
            this.successMsg = successMsg;
        }
    }
}
