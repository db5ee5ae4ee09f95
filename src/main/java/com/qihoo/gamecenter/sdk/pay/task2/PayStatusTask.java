/*
 * Queries the server for the status of a placed order and maps the JSON reply into a
 * PayStatusResult. The Intent, taken from the context when it is an Activity or supplied later
 * through setIntent, is passed to PayUtilsHelper.isOfflineModeBlocked to choose between the simple
 * and internal endpoints. buildPostParams takes a user id, an order id and a last-attempt flag,
 * and returns a sorted, signed map, or null when required ids are missing outside host mode.
 * parseResponse copies the top-level status fields and the optional qcoin, coupon_share and
 * pay_bonus blocks into the result.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.palmpay.PayInfoHelper;
import com.qihoo.gamecenter.sdk.pay.support.PayUtilsHelper;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Queries order status from either the simple or the internal endpoint. Every buildPostParams call
 * blocks for QUERY_DELAY_TIME before signing.
 */
public class PayStatusTask extends HttpAsyncTask<PayStatusTask.PayStatusResult> {
    private static final String TAG = "OAMobilePayStatusTask";

    //查询前的延迟时间
    private final static long QUERY_DELAY_TIME = 3000;
    /**
     * Null when the context was not an Activity and setIntent has not been called. buildPostUrl
     * passes it to PayUtilsHelper as it is.
     */
    private Intent intent;

    /**
     * Holder filled by parseResponse. String fields keep the server text as sent, and fields from
     * a nested block that is absent stay null or 0.
     */
    public static class PayStatusResult {
        /**
         * getStatusCode returns the server's status_code, or -1 when the reply lacks it, and -1
         * matches none of these constants.
         */
        public static final int STATUS_CODE_0 = 0;
        public static final int STATUS_CODE_11 = 11;
        public static final int STATUS_CODE_22 = 22;
        /**
         * The payBonus fields come from the pay_bonus block and the qcoin fields from the qcoin
         * block. The coupon, share, raffle, add-up and ad fields come from the coupon_share block.
         */
        private String payBonusCreditNum;
        private String payBonusGiftCode;
        private String couponsAppScope;
        private String qcoinNum;
        private String qcoinSave;
        private String qcoinTotal;
        /**
         * True only when the reply's is_bind reads as 1.
         */
        private boolean hasNewBind;
        private String gotCoupon;
        private String isShareCoupon;
        private String helpUrl;
        private String payAdUrl;
        private String payAdImg;
        /**
         * Together with couponAmount, 0 when the reply lacks the key.
         */
        private int amount;

        private int couponAmount;
        private int errorCode;
        private String helpText;
        private int statusCode;
        private String statusText;
        private String shareId;
        private String couponsNum;
        private String isAwardCoupon;
        private String awardCouponAmount;
        /**
         * Read with optInt from the camelCase key raffleChance, and 0 when it is absent.
         */
        private int raffleChance;
        private String raffleUrl;
        private String raffleAd;
        private String addUpTip;
        private String addUpUrl;

        public boolean isHasNewBind() {
            return hasNewBind;
        }

        public void setHasNewBind(boolean hasNewBind){
            this.hasNewBind = hasNewBind;
        }

        public void setCouponAmount(int couponAmount){
            this.couponAmount = couponAmount;
        }

        public void setErrorCode(int errorCode){
            this.errorCode = errorCode;
        }

        public void setCouponsNum(String couponsNum){
            this.couponsNum = couponsNum;
        }

        public void setStatusCode(int statusCode){
            this.statusCode = statusCode;
        }

        public void setGotCoupon(String gotCoupon){
            this.gotCoupon = gotCoupon;
        }

        public String getCouponsAppScope() {
            return couponsAppScope;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getGotCoupon() {
            return gotCoupon;
        }

        public void setIsShareCoupon(String isShareCoupon){
            this.isShareCoupon = isShareCoupon;
        }

        public String getHelpUrl() {
            return helpUrl;
        }

        public String getIsAwardCoupon() {
            return isAwardCoupon;
        }

        public void setPayBonusCreditNum(String payBonusCreditNum) {
            this.payBonusCreditNum = payBonusCreditNum;
        }

        public void setPayBonusGiftCode(String payBonusGiftCode) {
            this.payBonusGiftCode = payBonusGiftCode;
        }

        public void setQcoinSave(String qcoinSave){
            this.qcoinSave = qcoinSave;
        }

        public String getPayBonusCreditNum() {
            return payBonusCreditNum;
        }

        public String getPayBonusGiftCode() {
            return payBonusGiftCode;
        }

        public String getQcoinSave() {
            return qcoinSave;
        }

        public String getQcoinNum() {
            return qcoinNum;
        }

        public String getQcoinTotal() {
            return qcoinTotal;
        }

        public void setStatusText(String statusText) {
            this.statusText = statusText;
        }

        public int getRaffleChance() {
            return raffleChance;
        }

        public String getRaffleUrl() {
            return raffleUrl;
        }

        public String getShareId() {
            return shareId;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getStatusText() {
            return statusText;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public String getAddUpUrl() {
            return addUpUrl;
        }

        public int getAmount() {
            return amount;
        }

        public String getAwardCouponAmount() {
            return awardCouponAmount;
        }

        public int getCouponAmount() {
            return couponAmount;
        }

        public String getCouponsNum() {
            return couponsNum;
        }

        public void setHelpText(String helpText) {
            this.helpText = helpText;
        }

        public void setHelpUrl(String helpUrl) {
            this.helpUrl = helpUrl;
        }

        public void setIsAwardCoupon(String isAwardCoupon) {
            this.isAwardCoupon = isAwardCoupon;
        }

        public String getHelpText() {
            return helpText;
        }

        public void setPayAdImg(String payAdImg) {
            this.payAdImg = payAdImg;
        }

        public void setPayAdUrl(String payAdUrl) {
            this.payAdUrl = payAdUrl;
        }

        public String getIsShareCoupon() {
            return isShareCoupon;
        }

        public String getPayAdImg() {
            return payAdImg;
        }

        public String getPayAdUrl() {
            return payAdUrl;
        }

        public void setQcoinNum(String qcoinNum) {
            this.qcoinNum = qcoinNum;
        }

        public void setQcoinTotal(String qcoinTotal){
            this.qcoinTotal = qcoinTotal;
        }

        public void setRaffleAd(String raffleAd) {
            this.raffleAd = raffleAd;
        }

        public void setRaffleUrl(String raffleUrl){
            this.raffleUrl = raffleUrl;
        }

        public void setShareId(String shareId){
            this.shareId = shareId;
        }

        public String getRaffleAd() {
            return raffleAd;
        }

        public String getAddUpTip() {
            return addUpTip;
        }

        public void setAddUpUrl(String addUpUrl){
            this.addUpUrl = addUpUrl;
        }

        public void setAwardCouponAmount(String awardCouponAmount){
            this.awardCouponAmount = awardCouponAmount;
        }

        public void setRaffleChance(int raffleChance){
            this.raffleChance = raffleChance;
        }

        public void setCouponsAppScope(String couponsAppScope){
            this.couponsAppScope = couponsAppScope;
        }

        public void setAddUpTip(String addUpTip){
            this.addUpTip = addUpTip;
        }
    }

    public PayStatusTask(Context context, HttpAsyncTask.ResultCallback<PayStatusResult> listener) {
        super(context, listener, true);

        // Only an Activity supplies an Intent here. For any other context, intent stays null until
        // setIntent is called.
        if (context instanceof Activity){
            intent = ((Activity)context).getIntent();
        }
    }

    /**
     * 单机模式下使用 simple 接口查询订单状态
     */
    @Override
    protected String buildPostUrl() {
        // The intent is read on every call, so a later setIntent changes the URL used from then
        // on, including in the debug log in buildPostParams.
        boolean offlineMode = PayUtilsHelper.isOfflineModeBlocked(intent);
        return offlineMode ? "https://mgame.360.cn/simple/mobile_pay_status.json" : "https://mgame.360.cn/internal/mobile_pay_status.json";
    }

    /**
     * Returns this so the call can be chained right after the constructor.
     */
    public PayStatusTask setIntent(Intent intent){
        this.intent = intent;
        return this;
    }

    /**
     * @param context 上下文参数
     * @param params 参数数组，依次是用户ID、订单ID、是否是最后一次请求
     * @return 请求提交的参数集合
     */
    @Override
    protected Map<String, String> buildPostParams(Context context, String... params) {
        String userId = getParam(0, params);
        String orderId = getParam(1, params);
        String isLast = getParam(2, params);

        // Sorted keys, so signParams sees the entries in key order.
        Map<String, String> map = new TreeMap<String, String>();
        // In host mode an order can be queried without a user id and is identified by m2_id
        // instead. Outside host mode both ids are required, and the method returns null at once,
        // before any delay or signing.
        if ( QhSdkToggle.getInstance().isDanjiInHost(TAG)) {
            if (TextUtils.isEmpty(userId)) {
                map.put("m2_id", DeviceUtils.getM2(context));
            } else {
                map.put("user_id", userId);
            }
        }else {
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(orderId)) {
                return null;
            }
        }
        map.put("user_id", userId);
        map.put("order_id", orderId);
        map.put("app_key", DeviceUtils.getAppKey(context));

        //最后一次请求时带上 is_last
        if (isLast.equals("1")) {
            // Any value other than exactly "1" leaves is_last out.
            map.put("is_last", "1");
        }
        // quick_info joins the map before signing, and only when it is non-empty.
        String quickInfo = PayInfoHelper.buildQuickInfo(context);
        SdkLogger.logDebug(TAG, "quickInfo=",quickInfo);
        if (!TextUtils.isEmpty(quickInfo)) {
            map.put("quick_info", quickInfo);
        }

        //查询前延迟3秒
        try {
            // Sleeps for 3000 ms on the thread that builds the params. An interrupt or any other
            // exception is only logged, and the request is still signed and returned.
            Thread.sleep(QUERY_DELAY_TIME);
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
        }

        //生成签名
        String signStr = DeviceUtils.signParams(map, DeviceUtils.getDeviceIdMid(context));
        // signStr feeds only this log line, and the method returns the map, not that string.
        // buildPostUrl is evaluated again here with the current intent.
        SdkLogger.logVerbose("jw", "query status url:" + buildPostUrl() + "?" + signStr);
        return map;
    }

    @Override
    protected String buildGetUrl(Context context, String... params) {
        // GET is not used, and returning null leaves only the POST endpoint.
        return null;
    }

    /*
     * error_code 缺失（-1）时不返回结果
     */
    @Override
    protected PayStatusResult parseResponse(JSONObject remoteContent) {
        SdkLogger.logVerbose("jw", "query result:" + remoteContent);

        PayStatusResult result = null;

        if (remoteContent != null) {
            // Example: {"error_code":0,"status_code":11} yields a result with status 11, amount 0
            // and no qcoin data, while {"status_code":11} alone yields null.
            int errorCode = remoteContent.optInt("error_code", -1);
            SdkLogger.logDebug(TAG, "getHttpResp remoteContent:" + remoteContent.toString());
            if (errorCode != -1) {
                // Defaults to -1, so a reply that has error_code but no status_code gives
                // getStatusCode -1.
                int statusCode = remoteContent.optInt("status_code", -1);
                String statusText = remoteContent.optString("status_text");
                boolean hasNewBind = (remoteContent.optInt("is_bind", 0) == 1);
                int amount = remoteContent.optInt("amount");
                int couponAmount = remoteContent.optInt("coupon_amount");
                String helpUrl = remoteContent.optString("help_url");
                String helpText = remoteContent.optString("help_text");

                result = new PayStatusResult();
                result.setErrorCode(errorCode);
                result.setStatusCode(statusCode);
                result.setStatusText(statusText);
                result.setHasNewBind(hasNewBind);
                result.setAmount(amount);
                result.setCouponAmount(couponAmount);
                result.setHelpText(helpText);
                result.setHelpUrl(helpUrl);
                // Each nested block is optional. When one is absent its setters are never called
                // and those fields keep their defaults.
                JSONObject qcoinInfo = remoteContent.optJSONObject("qcoin");
                if(qcoinInfo != null){
                    SdkLogger.logDebug(TAG, "qcoin_num:" + qcoinInfo.optString("num"));
                    SdkLogger.logDebug(TAG, "qcoin_save:" + qcoinInfo.optInt("save"));
                    String qcoinSave = qcoinInfo.optString("save");
                    String qcoinTotal = qcoinInfo.optString("total");
                    result.setQcoinNum(qcoinInfo.optString("num"));
                    result.setQcoinTotal(qcoinTotal);
                    result.setQcoinSave(qcoinSave);
                }

                // Keys in this block mix snake_case and camelCase exactly as read here. A
                // misspelled key raises no error, because optString returns an empty string and
                // optInt returns 0 for keys it cannot find.
                JSONObject couponShareInfo = remoteContent.optJSONObject("coupon_share");
                if(couponShareInfo != null){
                    SdkLogger.logDebug(TAG, "coupon_share num:" + couponShareInfo.optString("coupons_num"));
                    SdkLogger.logDebug(TAG, "coupon_share id:" + couponShareInfo.optInt("share_id"));
                    String couponsNum = couponShareInfo.optString("coupons_num");
                    String shareId = couponShareInfo.optString("share_id");
                    String gotCoupon = couponShareInfo.optString("got_coupon");
                    String couponsAppScope = couponShareInfo.optString("coupons_app_scope");
                    String isAwardCoupon = couponShareInfo.optString("is_award_coupon");
                    String awardCouponAmount = couponShareInfo.optString("award_coupon_amount");
                    String isShareCoupon = couponShareInfo.optString("is_share_coupon");
                    int raffleChance = couponShareInfo.optInt("raffleChance");
                    String raffleUrl = couponShareInfo.optString("raffleUrl");
                    String raffleAd = couponShareInfo.optString("raffleAd");
                    String addUpTip = couponShareInfo.optString("addUpTip");
                    String addUpUrl = couponShareInfo.optString("addUpUrl");
                    String payAdUrl = couponShareInfo.optString("payAdUrl");
                    String payAdImg = couponShareInfo.optString("payAdImg");
                    result.setCouponsNum(couponsNum);
                    result.setShareId(shareId);
                    result.setGotCoupon(gotCoupon);
                    result.setCouponsAppScope(couponsAppScope);
                    result.setAwardCouponAmount(awardCouponAmount);
                    result.setIsAwardCoupon(isAwardCoupon);
                    result.setIsShareCoupon(isShareCoupon);
                    result.setRaffleChance(raffleChance);
                    result.setRaffleUrl(raffleUrl);
                    result.setRaffleAd(raffleAd);
                    result.setAddUpTip(addUpTip);
                    result.setAddUpUrl(addUpUrl);
                    result.setPayAdUrl(payAdUrl);
                    result.setPayAdImg(payAdImg);
                }

                //奖励
                JSONObject payBonusInfo = remoteContent.optJSONObject("pay_bonus");
                // credit_num and gift_code are kept as strings, and are empty when missing from a
                // pay_bonus block that is present.
                if(payBonusInfo != null) {
                    String creditNum = payBonusInfo.optString("credit_num");
                    String giftCode = payBonusInfo.optString("gift_code");
                    result.setPayBonusCreditNum(creditNum);
                    result.setPayBonusGiftCode(giftCode);
                }
            }
        }

        return result;
    }
}
