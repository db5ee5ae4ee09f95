/*
 * Requests the user's bound bank cards with a POST. buildPostParams checks three positional params
 * and builds a sorted, signed query, adding quick_info and risk_control when available. It then
 * encrypts that query with a fresh random key and posts only the encrypted key "k" and the
 * encrypted data "d". parseResponse turns the "cards" array into a list of OrderRequestTask
 * objects. buildGetUrl returns null, and isCacheEnabled switches the base class's caching on.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.passport.CryptoManager;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.palmpay.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.palmpay.PayInfoHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindCardsTask extends HttpAsyncTask<BindCardsTask.BindCardsResult> {
    private static final String TAG = "OAGetBindCardsTask";

    private static final String BIND_CARDS_URL = "https://api.example/bankpay/get_bind_cards.json";

    public BindCardsTask(Context context, HttpAsyncTask.ResultCallback<BindCardsResult> listener) {
        super(context, listener, true);
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    @Override
    protected Map<String, String> buildPostParams(Context context, String... params) {
        // Positional params are 0 user id, 1 access token, 2 page. The first empty one aborts with
        // null before the map is built.
        String qid = getParam(0, params);
        if (TextUtils.isEmpty(qid)) {
            SdkLogger.logDebug(TAG, new Object[] { "GetBindCards: qihooId is null!" });
            return null;
        }
        String accessToken = getParam(1, params);
        if (TextUtils.isEmpty(accessToken)) {
            SdkLogger.logDebug(TAG, new Object[] { "GetBindCards: access token is null!" });
            return null;
        }
        String style = getParam(2, params);
        if (TextUtils.isEmpty(style)) {
            SdkLogger.logDebug(TAG, new Object[] { "GetBindCards: require page is null!" });
            return null;
        }
        TreeMap<String, String> raw = new TreeMap<String, String>();
        raw.put("user_id", qid);
        raw.put("app_key", DeviceUtils.getAppKey(context));
        // The current time in milliseconds makes each signed query differ from the one before.
        raw.put("t", String.valueOf(System.currentTimeMillis()));
        raw.put("access_token", accessToken);
        raw.put("page", style);

        // Both optional fields are put only when non-empty, so an absent value leaves no key at
        // all in the signed query.
        String quickInfo = PayInfoHelper.buildQuickInfo(context);
        SdkLogger.logDebug(TAG, new Object[] { "quickInfo=", quickInfo });
        if (!TextUtils.isEmpty(quickInfo)) {
            raw.put("quick_info", quickInfo);
        }
        String riskControl = PayInfoHelper.buildRiskControl(context);
        SdkLogger.logDebug(TAG, new Object[] { "riskControl=", riskControl });
        if (!TextUtils.isEmpty(riskControl)) {
            raw.put("risk_control", riskControl);
        }
        String deviceIdMid = DeviceUtils.getDeviceIdMid(context);
        String signedQuery = DeviceUtils.signParams(raw, deviceIdMid);
        // The signed query is logged in plain text here, before it is encrypted.
        SdkLogger.logDebug(TAG, new Object[] { "params=", signedQuery });
        // The signed query is encrypted with a random key, which is sent encrypted as well
        cookie = SocialUtils.generateShortRandomId();
        // The same random id encrypts the data and is itself encrypted into k. It also stays in
        // the inherited cookie field after this method returns.
        String key = cookie;
        String d = Crypto.encryptToBase64(signedQuery, cookie);
        String k = CryptoManager.getInstance().encrypt(key);

        // Only k and d are posted. Every plain field travels inside d.
        TreeMap<String, String> postParams = new TreeMap<String, String>();
        postParams.put("k", k);
        postParams.put("d", d);
        SdkLogger.logDebug(TAG, new Object[] { buildPostUrl(), "?k=", k, "&d=", d });
        return postParams;
    }

    @Override
    protected BindCardsResult parseResponse(JSONObject remoteContent) {
        if (remoteContent != null) {
            int errorCode = remoteContent.optInt("error_code", -1);
            String errorMsg = remoteContent.optString("error_msg");
            ArrayList<OrderRequestTask> bindCards = null;
            // Cards are parsed only when error_code is 0; otherwise bindCards stays null. Entries
            // that fromJson turns into null are dropped. For example, a three-entry array with one
            // unreadable entry gives a list of two, and an empty array gives an empty list rather
            // than null.
            if (errorCode == 0) {
                JSONArray jsons = remoteContent.optJSONArray("cards");
                if (jsons != null) {
                    int count = jsons.length();
                    bindCards = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        OrderRequestTask orb = OrderRequestTask.fromJson(jsons.optJSONObject(i));
                        if (orb != null) {
                            bindCards.add(orb);
                        }
                    }
                    SdkLogger.logDebug(TAG, new Object[] { "bindCards=", bindCards.toString() });
                }
            }
            // Any non-null reply produces a result, even when it reports an error.
            BindCardsResult result = new BindCardsResult();
            result.setErrorCode(errorCode);
            result.setErrorMsg(errorMsg);
            result.setBindCards(bindCards);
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
        return BIND_CARDS_URL;
    }

    public static class BindCardsResult {
        /**
         * Defaults stand for "not filled": error -1, no message, no card list.
         */
        private int errorCode = -1;
        private String errorMsg = null;
        private ArrayList<OrderRequestTask> bindCards = null;

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        public String getErrorMsg() {
            return this.errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public ArrayList<OrderRequestTask> getBindCards() {
            return this.bindCards;
        }

        public void setBindCards(ArrayList<OrderRequestTask> bindCards) {
            this.bindCards = bindCards;
        }
    }
}
