/*
 * Asks the server which bank and payment channel a card number belongs to, as a background POST
 * task. The caller passes user id, access token and card number by position. buildPostParams
 * validates them, builds a sorted map, signs it with the device id, and then replaces it with an
 * encrypted two-entry form holding k and d. parseResponse turns the JSON reply into a
 * CheckCardResult, and copies the card fields into an OrderRequestTask only when error_code is 0.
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
import com.qihoo.gamecenter.sdk.pay.palmpay.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.palmpay.PayInfoHelper;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class CheckCardNumTask extends HttpAsyncTask<CheckCardNumTask.CheckCardResult> {
    private static final String TAG = "MMCheckCardNumTask";
    private static final String URL = "https://api.example/bankpay/query_card_no.json";

    public CheckCardNumTask(Context context, ResultCallback<CheckCardNumTask.CheckCardResult> listener) {
        super(context, listener, true);
    }

    /**
     * Reads params by position: 0 is the user id, 1 the access token and 2 the card number. If any
     * of them is empty, it logs a warning and returns null, so no request map is produced.
     */
    private Map<String, String> buildParams(Context context, String... params) {
        String userId = getParam(0, params);
        if (TextUtils.isEmpty(userId)) {
            SdkLogger.logWarn(TAG, "CheckCardNum: userId is null!");
            return null;
        }

        String accessToken = getParam(1, params);
        if (TextUtils.isEmpty(accessToken)) {
            SdkLogger.logWarn(TAG, "CheckCardNum: access token is null!");
            return null;
        }
        String cardNo = getParam(2, params);
        if (TextUtils.isEmpty(cardNo)) {
            SdkLogger.logWarn(TAG, "CheckCardNum: card number is null!");
            return null;
        }
        // A TreeMap keeps its keys sorted, so signParams sees them in the order access_token,
        // app_key, quick_info, risk_control, user_id.
        TreeMap<String, String> p = new TreeMap<>();
        p.put("user_id", userId);
        p.put("app_key", DeviceUtils.getAppKey(context));
        p.put("access_token", accessToken);

        // The card number goes into the request only inside quick_info. The bind id and sub bank
        // code slots are passed as null here.
        String quickInfo = PayInfoHelper.getQuickInfo(context, null, cardNo, null);
        // Optional keys are added only when they are non-empty, so an empty quick_info or
        // risk_control is left out of both the signature input and the request.
        if (!TextUtils.isEmpty(quickInfo)) {
            p.put("quick_info", quickInfo);
        }
        String feature = PayInfoHelper.buildRiskControl(context);
        SdkLogger.logDebug(TAG, "riskControl=", feature);
        if (!TextUtils.isEmpty(feature)) {
            p.put("risk_control", feature);
        }
        // The signed query string built from the sorted map and the device id is the plaintext
        // that the next block encrypts.
        String signedQuery = DeviceUtils.signParams(p, DeviceUtils.getDeviceIdMid(context));
        // isCacheEnabled returns true in this class, so this branch always runs and the plain map
        // is always replaced.
        if (isCacheEnabled()) {
            // Signed params are encrypted with a random key; the key is sent encrypted as "k"
            String cookie = SocialUtils.generateShortRandomId();
            // A new random id is made on each call, so two requests with the same inputs give
            // different d values.
            String d = Crypto.encryptToBase64(signedQuery, cookie);
            String k = CryptoManager.getInstance().encrypt(cookie);
            // The old map is dropped, so user_id, access_token and the other fields reach the
            // server only inside d.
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
    protected CheckCardNumTask.CheckCardResult parseResponse(JSONObject obj) {
        if (obj != null) {
            CheckCardNumTask.CheckCardResult ret = new CheckCardNumTask.CheckCardResult();
            ret.errorCode = obj.optInt("error_code", -1);
            ret.errorMsg = obj.optString("error");
            if (TextUtils.isEmpty(ret.errorMsg)) {
                ret.errorMsg = obj.optString("error_msg");
            }
            // The boolean from fillCardInfo is not checked. After a success, getCardInfo returns a
            // non-null OrderRequestTask even when cardtype or channel_type was missing.
            if (ret.isSuccess()) {
                ret.fillCardInfo(obj);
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
     * errorCode starts at -1, so a result is not successful until a reply sets it. cardInfo stays
     * null unless the reply succeeded.
     */
    public static class CheckCardResult {
        private OrderRequestTask cardInfo;
        private int errorCode = -1;
        private String errorMsg;

        public int getErrorCode() {
            return this.errorCode;
        }

        public String getErrorMsg() {
            return this.errorMsg;
        }

        public boolean isSuccess() {
            return this.errorCode == 0;
        }

        public OrderRequestTask getCardInfo() {
            return this.cardInfo;
        }

        /**
         * cardInfo is created before the check, so a reply without cardtype or channel_type leaves
         * an empty OrderRequestTask and returns false.
         */
        private boolean fillCardInfo(JSONObject obj) {
            this.cardInfo = new OrderRequestTask();
            String cardType = obj.optString("cardtype");
            String channel_type = obj.optString("channel_type");
            if ((TextUtils.isEmpty(cardType)) || (TextUtils.isEmpty(channel_type))) {
                return false;
            }
            this.cardInfo.setBank(obj.optString("bank"));
            this.cardInfo.setBankType(obj.optString("bank_type"));
            String cardNo = obj.optString("card_no");
            this.cardInfo.setCardLastNo(obj.optString("cardlastno"));
            this.cardInfo.setCardNumber(cardNo);
            // The last four digits come from card_no only when cardlastno is empty. For example,
            // card_no "6222000011112222" gives "2222".
            if ((TextUtils.isEmpty(this.cardInfo.getCardLastNo())) && (!TextUtils.isEmpty(cardNo))) {
                this.cardInfo.setCardLastNo(cardNo.substring(cardNo.length() - 4));
            }
            // An absent max_money becomes Long.MAX_VALUE, the largest long.
            this.cardInfo.setMaxMoney(obj.optLong("max_money", Long.MAX_VALUE));
            this.cardInfo.setCardType(cardType);
            this.cardInfo.setChannelType(channel_type);
            // optInt yields 0 when active or highrisk is missing or not numeric.
            this.cardInfo.setActive(obj.optInt("active"));
            this.cardInfo.setHighRisk(obj.optInt("highrisk"));
            this.cardInfo.setSubBankCode(obj.optString("sub_bank_code"));
            this.cardInfo.setUiFields(obj.optJSONArray("ui_fields"));
            SdkLogger.logDebug(TAG, new Object[]{"@CheckCard: ", this.cardInfo.toString()});

            return true;
        }
    }
}
