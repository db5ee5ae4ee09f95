/*
 * Submits a prepaid-card payment as a signed POST and turns the JSON reply into a CardPayResult.
 * The constructor keeps the Intent whose extras supply the order fields. buildPostUrl gives the
 * fixed endpoint, buildPostParams builds the request fields from the card data and those extras,
 * and parseResponse copies the reply into a result. CardPayResult keeps the server's code and
 * text, and getFullMessage swaps in a local message for known codes and adds a card type and
 * number prefix.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.passport.CryptoManager;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.palmpay.PayInfoHelper;
import com.qihoo.gamecenter.sdk.pay.support.PayTypeCodes;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class CardPayTask extends HttpAsyncTask<CardPayTask.CardPayResult> {

    private static final String TAG = "OAMobileCardPayTask";

    private static final String POST_URL = "https://mgame.360.cn/internal/mobile_pay.json";

    /*
     * params 依次为：充值卡卡号、充值卡密码、充值卡面值。
     * 卡号与密码加密后提交；签名在添加 m2、qdas_m2、oaid 之前生成。
     */
    @Override
    protected Map<String, String> buildPostParams(Context context, String... params) {
        // The card amount is sent as given. The number and password go into the map only in
        // encrypted form.
        String cardNumber = getParam(0, params);
        String cardPassword = getParam(1, params);
        String cardAmount = getParam(2, params);

        // The plain card number and password never enter the map, only the CryptoManager output
        // does, and crypt_type is set to rsa alongside them.
        String cardNumberEncrypt = CryptoManager.getInstance().encrypt(cardNumber);
        String cardPwdEncrypt = CryptoManager.getInstance().encrypt(cardPassword);

        // TreeMap keeps the keys sorted, so signParams sees the entries in key order. Null values
        // are allowed, so an Intent extra that is absent becomes a null-valued entry rather than a
        // missing key.
        Map<String, String> map = new TreeMap<String, String>();
        // intent is set only by the constructor, so it must be non-null by the time buildPostParams
        // runs.
        map.put("access_token", intent.getStringExtra("access_token"));
        map.put("amount", intent.getStringExtra("pay_amount"));
        map.put("app_key", DeviceUtils.getAppKey(context));
        map.put("app_uid", intent.getStringExtra("app_user_id"));
        map.put("app_ext1", intent.getStringExtra("app_ext_1"));
        map.put("app_ext2", intent.getStringExtra("app_ext_2"));
        map.put("qone_ext1", intent.getStringExtra("qone_ext1"));
        map.put("qone_ext2", intent.getStringExtra("qone_ext2"));
        map.put("qone_ext3", intent.getStringExtra("qone_ext3"));
        map.put("app_order_id", intent.getStringExtra("app_order_id"));
        map.put("app_uname", intent.getStringExtra("app_user_name"));
        map.put("bank_code", intent.getStringExtra("bank_code"));

        map.put("card_amount", cardAmount);
        map.put("card_number", cardNumberEncrypt);
        map.put("card_pwd", cardPwdEncrypt);
        map.put("notify_uri", intent.getStringExtra("notify_uri"));
        map.put("pay_mode", "21");
        map.put("platform_id", "2");
        map.put("product_id", intent.getStringExtra("product_id"));
        map.put("product_name", intent.getStringExtra("product_name"));
        map.put("sign_type", "md5");
        map.put("src", DeviceUtils.getChannel(context));
        map.put("user_id", intent.getStringExtra("qihoo_user_id"));
        map.put("crypt_type", "rsa");

        String is_qiku = CurrentUser.isVerified() ? "1" : "0";
        map.put("is_qiku", is_qiku);
        map.put("channel", AppInfo.getAppId(context));
        String tokenId = intent.getStringExtra("token_id");
        String orderToken = intent.getStringExtra("order_token");
        // token_id and order_token are left out, not sent empty, when the extras are missing or
        // empty. device_info, quick_info and risk_control below follow the same rule, so each
        // enters the signed set only when it is present.
        if (!TextUtils.isEmpty(tokenId)) {
            map.put("token_id", tokenId);
        }
        if (!TextUtils.isEmpty(orderToken)) {
            map.put("order_token", orderToken);
        }

        //添加device_info
        String deviceInfo = DeviceUtils.getDeviceInfo(context);
        if (!TextUtils.isEmpty(deviceInfo)) {
            map.put("device_info", deviceInfo);
        }

        //风控信息
        String quickInfo = PayInfoHelper.buildQuickInfo(context);
        if (!TextUtils.isEmpty(quickInfo)) {
            map.put("quick_info", quickInfo);
        }

        //风控信息
        String riskControl = PayInfoHelper.buildRiskControl(context);
        if(!TextUtils.isEmpty(riskControl)){
            map.put("risk_control", riskControl);
        }

        // st is added only in sandbox mode, and before signing, so in that mode it is part of the
        // signed set.
        if (QhSdkToggle.getInstance().isSandBox()){
            map.put("st", PayTypeCodes.encodeUiWithElapsed("1"));
        }

        //生成签名
        DeviceUtils.signParams(map, DeviceUtils.getDeviceIdMid(context));

        //添加M2ID
        map.put("m2", DeviceUtils.getM2(context));

        SdkLogger.logDebug(TAG, POST_URL);

        // m2 above and qdas_m2 and oaid here are put after signParams has run, so they are not in
        // the map it signed. Any exception while fetching them is swallowed, which leaves qdas_m2
        // and oaid out while the rest of the map is still returned.
        try {

            String qdas_m2 = QhOaidUtils.getQdasM2(context);
            SdkLogger.logDebug("qh_oaid", "41qdasM2=",qdas_m2);
            String oadi = QhOaidUtils.getOaidFromSdk();
            SdkLogger.logDebug("qh_oaid", "41oadi=",oadi);

            // A null or empty id is sent as an empty string, so both keys are present whenever
            // both lookups return.
            if (TextUtils.isEmpty(qdas_m2)) {
                qdas_m2 = "";
            }
            if (TextUtils.isEmpty(oadi)) {
                oadi = "";
            }
            map.put("qdas_m2", qdas_m2);
            map.put("oaid", oadi);
        }catch (Exception e){

        }

        return map;
    }

    /**
     * 充值卡具体的消息返回内容
     */
    public static class CardPayResult {
        /**
         * Format string that takes the card type first and the card number second, in the order
         * getFullMessage passes them.
         */
        private static final String ERROR_PREFIX_FORMAT = StringResources.getString(StringResources.StringKey.pay_errorcode_prefix);

        /**
         * These are public and non-final, but the static block reads them once at class load.
         * Reassigning them later does not move the entries in ERROR_MESSAGES.
         */
        public static int ERROR_CODE_17 = 17;

        public static int ERROR_CODE_19 = 19;

        public static int SUCCESS_CODE = 0;

        /**
         * 充值卡支付错误码及错误消息
         */
        private static final SparseArray<String> ERROR_MESSAGES = new SparseArray<String>();

        static {
            // Only codes 19, 17, 16, 15 and 1014 have local messages. Any other code, including
            // SUCCESS_CODE and the -1 used for a missing error_code, keeps the server's error
            // text.
            ERROR_MESSAGES.append(ERROR_CODE_19, StringResources.getString(StringResources.StringKey.pay_errorcode_19));
            ERROR_MESSAGES.append(ERROR_CODE_17, StringResources.getString(StringResources.StringKey.pay_errorcode_17));
            ERROR_MESSAGES.append(16, StringResources.getString(StringResources.StringKey.pay_errorcode_16));
            ERROR_MESSAGES.append(15, StringResources.getString(StringResources.StringKey.pay_errorcode_15));
            ERROR_MESSAGES.append(1014, StringResources.getString(StringResources.StringKey.pay_errorcode_1014));
        }

        private int errorCode;
        private String message;
        private String cardNumber;
        private String cardType;
        private String orderId;

        /**
         * 获取订单号
         */
        public String getOrderId() {
            return orderId;
        }

        /**
         * 判断是否成功
         * @return true表示成功,false表示失败
         */
        public boolean isSuccess() {
            // A reply without error_code parses as -1, so it counts as a failure.
            return errorCode == SUCCESS_CODE;
        }

        private void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public int getErrorCode() {
            return errorCode;
        }

        /**
         * 返回完整的错误消息,卡类型和卡号齐全时带有充值卡信息前缀
         */
        public String getFullMessage() {
            // Overwrites the stored message field as well as the returned value, so later calls
            // keep the local text. Example: code 17 with card type and number both non-empty
            // returns the formatted prefix followed by the local code-17 text. Code 5 with an
            // empty card number returns the server text unchanged.
            String errorMessage = ERROR_MESSAGES.get(errorCode);
            if (!TextUtils.isEmpty(errorMessage)) {
                message = errorMessage;
            }
            String prefix = null;
            if (!TextUtils.isEmpty(cardNumber) && !TextUtils.isEmpty(cardType)) {
                prefix = String.format(ERROR_PREFIX_FORMAT, cardType, cardNumber);
            }
            if (prefix == null) {
                return message;
            }
            return prefix + message;
        }

        private void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        private void setMessage(String message) {
            this.message = message;
        }

        public String getCardType() {
            return cardType;
        }

        private void setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        private void setOrderId(String orderId) {
            this.orderId = orderId;
        }
    }

    private Intent intent;

    /**
     * The intent is kept for buildPostParams, which reads every order field from its extras.
     */
    public CardPayTask(Context context, HttpAsyncTask.ResultCallback<CardPayResult> listener, Intent intent) {
        super(context, listener, true);
        this.intent = intent;
    }

    @Override
    protected String buildGetUrl(Context context, String... params) {
        // Returning null leaves this task with only the POST endpoint.
        return null;
    }

    @Override
    protected String buildPostUrl() {
        return POST_URL;
    }

    @Override
    protected CardPayResult parseResponse(JSONObject remoteContent) {
        // A null reply gives a null result, not a failed CardPayResult. Missing string fields come
        // back from optString as empty strings, and an empty card number or type suppresses the
        // prefix in getFullMessage.
        if (remoteContent != null) {
            //拼装返回的消息
            int code = remoteContent.optInt("error_code", -1);
            String message = remoteContent.optString("error");
            String orderId = remoteContent.optString("order_id");
            String cardType = remoteContent.optString("card_type_name");
            String cardNumber = remoteContent.optString("card_number");

            CardPayResult result = new CardPayResult();
            result.setErrorCode(code);
            result.setMessage(message);
            result.setCardNumber(cardNumber);
            result.setCardType(cardType);
            result.setOrderId(orderId);

            return result;
        } else {
            return null;
        }
    }

}
