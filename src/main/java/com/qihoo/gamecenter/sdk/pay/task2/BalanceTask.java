/*
 * Fetches the signed-in user's balance with a GET request. buildGetUrl checks the user id and
 * access token, signs them with the app key into a query string and appends it to the endpoint.
 * buildPostUrl and buildPostParams return null. parseResponse turns the JSON reply into a
 * BalanceResult.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class BalanceTask extends HttpAsyncTask<BalanceTask.BalanceResult> {
    private static final String TAG = "GetQihooBiBalanceTask";

    /**
     * The URL already ends in '?', so buildGetUrl appends the signed query straight after it.
     */
    private static final String BALANCE_URL = "https://api.example/internal/pay_user_balance_v2.json?";

    public BalanceTask(Context context, ResultCallback<BalanceResult> listener) {
        super(context, listener, false);
    }

    @Override
    protected BalanceResult parseResponse(JSONObject remoteContent) {
        if (remoteContent != null) {
            BalanceResult result = new BalanceResult();
            // A missing error_code becomes -1, which isSuccess reports as a failure. A missing
            // timestamp falls back to the device clock, and a missing balance becomes 0.
            result.errorCode = remoteContent.optInt("error_code", -1);
            result.errorMsg = remoteContent.optString("error");
            result.timestamp = remoteContent.optLong("timestamp", System.currentTimeMillis());
            result.balance = remoteContent.optLong("balance", 0L);
            return result;
        }
        // A null reply yields a null result, not a failed BalanceResult.
        return null;
    }

    @Override
    protected String buildPostUrl() {
        return null;
    }

    @Override
    protected String buildGetUrl(Context context, String... params) {
        // Index 0 is the user id and index 1 the access token. If either is empty, the method
        // returns a null URL before any parameters are built.
        String qid = getParam(0, params);
        if (TextUtils.isEmpty(qid)) {
            SdkLogger.logError(TAG, "GetBalanceTask: Qid is null!");
            return null;
        }

        String accessToken = getParam(1, params);
        if (TextUtils.isEmpty(accessToken)) {
            SdkLogger.logError(TAG, "GetBalanceTask: Access Token is null!");
            return null;
        }

        // A TreeMap iterates in key order, so signParams receives access_token, app_key,
        // sign_attr, user_id in that order whatever order they are put in.
        TreeMap<String, String> raw = new TreeMap<String, String>();
        raw.put("app_key", DeviceUtils.getAppKey(context));
        raw.put("user_id", qid);
        raw.put("sign_attr", "1");
        raw.put("access_token", accessToken);

        String mid = DeviceUtils.getDeviceIdMid(context);
        String query = DeviceUtils.signParams(raw, mid);
        return BALANCE_URL + query;
    }

    @Override
    protected Map<String, String> buildPostParams(Context context, String... params) {
        return null;
    }

    public static class BalanceResult {
        public static final int CODE_SUCCESS = 0;
        public static final long INVALID_BALANCE = -999999999L;
        public static final String BALANCE_KEY = "qihoo_amount";

        private String errorMsg;
        /**
         * Starts at -1 so that an object parseResponse never filled reports failure from
         * isSuccess.
         */
        private int errorCode = -1;
        private long timestamp;
        private long balance;

        public String getErrorMsg() {
            return this.errorMsg;
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        public boolean isSuccess() {
            return this.errorCode == CODE_SUCCESS;
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        public long getBalance() {
            return this.balance;
        }
    }
}
