/*
 * Submits a bank-card quick-pay order, or a recharge order, as a plain signed POST. buildPostUrl
 * and buildPostParams both read the intent and the isRecharge flag given to the constructor.
 * Together they decide the endpoint and whether coupon and Q-coin fields are sent. buildPostParams
 * reads 17 positional params plus many intent extras into a sorted map and signs it. After signing
 * it adds the m2, qdas_m2 and oaid identifiers and returns the whole map. parseResponse fills a
 * CreditCardPayResult, setting the order, SMS and confirmation fields only on success.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.palmpay.PayInfoHelper;
import com.qihoo.gamecenter.sdk.pay.support.PayTypeCodes;
import com.qihoo.gamecenter.sdk.pay.support.PayUtilsHelper;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class CreditCardPayTask extends HttpAsyncTask<CreditCardPayTask.CreditCardPayResult> {
	private static final String TAG = "OACreditCardPayTask";

	/**
	 * Supplies most order fields and the order_source switch. It must be non-null, because
	 * buildPostUrl and buildPostParams call getStringExtra on it directly.
	 */
	private Intent intent;
	private static final String CREATE_ORDER_URL = "https://api.example/recharge/create_order.json";
	private static final String INTERNAL_PAY_URL = "https://api.example/internal/mobile_pay.json";
	/**
	 * The number of positional params buildPostParams reads, indexes 0 to 16. Their length is
	 * checked against this only in sandbox mode.
	 */
	public static final int PARAM_COUNT = 17;
	private boolean isRecharge;

	public CreditCardPayTask(Context context, boolean isRecharge, HttpAsyncTask.ResultCallback<CreditCardPayResult> listener, Intent intent) {
		super(context, listener, true);
		this.intent = intent;
		this.isRecharge = isRecharge;
	}

	@Override
	protected String buildPostUrl() {
		// Example: with isRecharge false and order_source "1", the order goes to CREATE_ORDER_URL.
		// With isRecharge false and order_source absent or any other value, it goes to
		// INTERNAL_PAY_URL.
		boolean useCreateOrder = isRecharge || "1".equals(intent.getStringExtra("order_source"));

		return useCreateOrder ? CREATE_ORDER_URL : INTERNAL_PAY_URL;
	}

	@Override
	protected Map<String, String> buildPostParams(Context context, String... params) {
		SdkLogger.logDebug(TAG, "getPostParams");
		// The length check and the "st" field further down both depend on sandbox mode. Outside
		// sandbox mode no length check runs here.
		boolean debugMode = QhSdkToggle.getInstance().isSandBox();
		if (debugMode) {
			if ((params == null) || (params.length < PARAM_COUNT)) {
				throw new IllegalArgumentException("@BankCardPay: Length of params is illegal!");
			}
		}
		// Callers must keep this positional order. Swapping two indexes silently sends one value
		// under another field's name.
		String useQcCoinAmount = getParam(0, params);
		String useQcCoinPwdToken = getParam(1, params);
		String exgCode = getParam(2, params);
		String exgAmount = getParam(3, params);
		String couponNum = getParam(4, params);
		String amount = getParam(5, params);
		String bankName = getParam(6, params);
		String bankCountry = getParam(7, params);
		String bankCode = getParam(8, params);
		String bankCardNum = getParam(9, params);
		String bankCardUname = getParam(10, params);
		String paySourceUi = getParam(11, params);
		String verifyCode = getParam(12, params);
		String couponCode = getParam(13, params);
		String couponAmount = getParam(14, params);
		String qcoinAmount = getParam(15, params);
		String pwdToken = getParam(16, params);

		// A TreeMap keeps the keys sorted, so the order of the put calls below does not change
		// what signParams receives.
		TreeMap<String, String> mobilePayMappingQuery = new TreeMap<String, String>();
		mobilePayMappingQuery.put("app_key", DeviceUtils.getAppKey(context));
		mobilePayMappingQuery.put("pay_mode", "21");
		mobilePayMappingQuery.put("platform_id", "2");
		mobilePayMappingQuery.put("notify_uri", intent.getStringExtra("notify_uri"));
		mobilePayMappingQuery.put("product_id", intent.getStringExtra("product_id"));
		mobilePayMappingQuery.put("product_name", intent.getStringExtra("product_name"));
		mobilePayMappingQuery.put("amount", amount);
		mobilePayMappingQuery.put("app_uname", intent.getStringExtra("app_user_name"));
		mobilePayMappingQuery.put("app_uid", intent.getStringExtra("app_user_id"));
		mobilePayMappingQuery.put("app_ext1", intent.getStringExtra("app_ext_1"));
		mobilePayMappingQuery.put("app_ext2", intent.getStringExtra("app_ext_2"));
		mobilePayMappingQuery.put("qone_ext1", intent.getStringExtra("qone_ext1"));
		mobilePayMappingQuery.put("qone_ext2", intent.getStringExtra("qone_ext2"));
		mobilePayMappingQuery.put("qone_ext3", intent.getStringExtra("qone_ext3"));
		mobilePayMappingQuery.put("user_id", intent.getStringExtra("qihoo_user_id"));
		mobilePayMappingQuery.put("sign_type", "md5");
		mobilePayMappingQuery.put("sign_attr", "1");
		mobilePayMappingQuery.put("bank_code", "BANK_QUICKPAY");
		mobilePayMappingQuery.put("app_order_id", intent.getStringExtra("app_order_id"));
		mobilePayMappingQuery.put("crypt_type", "rsa");
		mobilePayMappingQuery.put("access_token", intent.getStringExtra("access_token"));
		mobilePayMappingQuery.put("src", DeviceUtils.getChannel(context));
		mobilePayMappingQuery.put("ret_orderid", "1");
		// Sent as "1" when CurrentUser reports the user as verified, and "0" otherwise.
		mobilePayMappingQuery.put("is_qiku", CurrentUser.isVerified() ? "1" : "0");
		mobilePayMappingQuery.put("channel", AppInfo.getAppId(context));
		String tokenId = intent.getStringExtra("token_id");
		String orderToken = intent.getStringExtra("order_token");
		// token_id and order_token are put only when the intent carries a non-empty value.
		if (!TextUtils.isEmpty(tokenId)) {
			mobilePayMappingQuery.put("token_id", tokenId);
		}
		if (!TextUtils.isEmpty(orderToken)) {
			mobilePayMappingQuery.put("order_token", orderToken);
		}

		// The value sent comes from "order_source_real". The URL choice and the coupon branch
		// below read the separate "order_source" extra.
		mobilePayMappingQuery.put("order_source", intent.getStringExtra("order_source_real"));

		// Coupon fields are added only for a non-recharge order whose order_source is not "1" and
		// whose amount, parsed as a long, passes isInvalidAmount. The Q-coin fields also need
		// use_qihoobi to be true. Example: with isRecharge false, order_source absent and
		// use_qihoobi false, coupon_code and coupon_amount are added and qcoin_amount is not.
		if (!isRecharge && !"1".equals(intent.getStringExtra("order_source")) && !PayUtilsHelper.isInvalidAmount(Long.parseLong(amount))) {
			mobilePayMappingQuery.put("coupon_code", couponCode);
			mobilePayMappingQuery.put("coupon_amount", couponAmount);
			if (intent.getBooleanExtra("use_qihoobi", false)) {
				mobilePayMappingQuery.put("qcoin_amount", qcoinAmount);
				mobilePayMappingQuery.put("yaphonepwd_token", pwdToken);
			}
		}

		String deviceInfo = DeviceUtils.getDeviceInfo(context);
		if (!TextUtils.isEmpty(deviceInfo)) {
			mobilePayMappingQuery.put("device_info", deviceInfo);
		}
		// Packs the card, coupon and exchange details from the positional params into one field.
		// The field is added only when non-empty.
		String quickInfo = PayInfoHelper.buildQuickInfo(context, useQcCoinAmount, useQcCoinPwdToken, exgCode, exgAmount, couponNum, bankName, bankCountry,
				bankCode, bankCardNum, bankCardUname, verifyCode);
		if (!TextUtils.isEmpty(quickInfo)) {
			mobilePayMappingQuery.put("quick_info", quickInfo);
		}
		String riskControl = PayInfoHelper.buildRiskControl(context);
		if (!TextUtils.isEmpty(riskControl)) {
			mobilePayMappingQuery.put("risk_control", riskControl);
		}
		// Only in sandbox mode is the UI source encoded by PayTypeCodes and sent as "st".
		if (debugMode) {
			paySourceUi = PayTypeCodes.encodeUiWithElapsed(paySourceUi);
			mobilePayMappingQuery.put("st", paySourceUi);
		}

		String deviceIdMid = DeviceUtils.getDeviceIdMid(context);
		// The map is signed here as it stands. m2, qdas_m2 and oaid are put afterwards, so they
		// are posted but are not part of signParams' input.
		String mobilePayQuery = DeviceUtils.signParams(mobilePayMappingQuery, deviceIdMid);
		mobilePayMappingQuery.put("m2", DeviceUtils.getM2(context));
		// Both identifiers are read before either is put. If either read throws, the exception is
		// swallowed and neither key is added. When a read succeeds with an empty value, an empty
		// string is sent instead.
		try {
			String qdasM2 = QhOaidUtils.getQdasM2(context);
			SdkLogger.logDebug("qh_oaid", "2qdasM2=", qdasM2);
			String oaid = QhOaidUtils.getOaidFromSdk();
			SdkLogger.logDebug("qh_oaid", "2oaid=", oaid);

			mobilePayMappingQuery.put("qdas_m2", TextUtils.isEmpty(qdasM2) ? "" : qdasM2);
			mobilePayMappingQuery.put("oaid", TextUtils.isEmpty(oaid) ? "" : oaid);
		} catch (Exception ignore) {
		}
		SdkLogger.logDebug(TAG, buildPostUrl(), "?", mobilePayQuery);
		SdkLogger.logDebug(TAG, new Object[] { "" + mobilePayMappingQuery });
		return mobilePayMappingQuery;
	}

	@Override
	protected CreditCardPayResult parseResponse(JSONObject remoteContent) {
		// Error code and message are always set. Order, status and SMS fields are copied only when
		// error_code is 0; otherwise they keep their defaults of 0 or null.
		if (remoteContent != null) {
			int errorCode = remoteContent.optInt("error_code", -1);
			String errorMsg = remoteContent.optString("error");

			String orderId = remoteContent.optString("order_id");
			String cpParam = remoteContent.optString("cp_param");
			int status = remoteContent.optInt("status", -1);
			String payRet = remoteContent.optString("pay_ret");

			CreditCardPayResult result = new CreditCardPayResult();
			result.setErrorCode(errorCode);
			result.setErrorMsg(errorMsg);
			if (result.isSuccess()) {
				result.setOrderId(orderId);
				result.setCpParam(cpParam);

				result.setStatus(status);
				result.setPayRet(payRet);

				result.needConfirmPay = remoteContent.optInt("need_confirm_pay");
				result.needSendSms = remoteContent.optInt("need_send_sms");
				result.hasSendSms = remoteContent.optInt("has_send_sms");
				result.channelType = remoteContent.optString("channel_type");

				result.smsCodeLength = remoteContent.optInt("smscodelen");
				result.needCardPwd = remoteContent.optInt("need_card_pwd");
				// interval is read only when has_send_sms is non-zero; otherwise it stays 0.
				if (result.isSmsSent()) {
					result.interval = remoteContent.optInt("interval", 0);
				}
			}
			return result;
		}
		return null;
	}

	@Override
	protected String buildGetUrl(Context context, String... params) {
		return null;
	}

	public static class CreditCardPayResult {
		public static final int SUCCESS = 0;
		public static final int ERROR_CODE_4009911 = 4009911;
		public static final int ERROR_CODE_4009912 = 4009912;
		public static final int ERROR_CODE_4009916 = 4009916;
		private int errorCode;
		private String errorMsg;
		private String orderId;
		private String cpParam;
		private int status;
		private String payRet;
		private String channelType;

		/**
		 * The next five ints are the server's 0 and non-zero flags and counts. The matching
		 * is-methods report any non-zero value as true.
		 */
		private int needConfirmPay;
		private int needSendSms;
		private int hasSendSms;
		private int smsCodeLength;
		private int needCardPwd;
		private int interval = 0;

		public int getNeedCardPwd() {
			return this.needCardPwd;
		}

		public int getNeedConfirmPay() {
			return this.needConfirmPay;
		}

		public int getNeedSendSms() {
			return this.needSendSms;
		}

		public String getOrderId() {
			return this.orderId;
		}

		public String getPayRet() {
			return this.payRet;
		}

		public int getSmsCodeLength() {
			return this.smsCodeLength;
		}

		public int getStatus() {
			return this.status;
		}

		public boolean isNeedCardPwd() {
			return this.needCardPwd != 0;
		}

		public boolean isNeedConfirmPay() {
			return this.needConfirmPay != 0;
		}

		public boolean isNeedSendSms() {
			return this.needSendSms != 0;
		}

		public boolean isSuccess() {
			return this.errorCode == SUCCESS;
		}

		public boolean isSmsSent() {
			return this.hasSendSms != 0;
		}

		public void setErrorMsg(String errorMsg) {
			this.errorMsg = errorMsg;
		}

		public String getErrorMsg() {
			return this.errorMsg;
		}

		public int getErrorCode() {
			return this.errorCode;
		}

		public int getHasSendSms() {
			return this.hasSendSms;
		}

		public int getInterval() {
			return this.interval;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public String getCpParam() {
			return cpParam;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public void setPayRet(String payRet) {
			this.payRet = payRet;
		}

		public void setCpParam(String cpParam) {
			this.cpParam = cpParam;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getChannelType() {
			return channelType;
		}
	}
}
