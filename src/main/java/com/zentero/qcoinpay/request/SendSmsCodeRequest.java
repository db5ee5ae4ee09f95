/*
 * Asks the server, via ApiUrls.SEND_SMS_CODE, to text a verification code to a phone number for a
 * given purpose. requestSmsCode maps the SmsSendMode to a service name, adds token, phone, ts and
 * AppInfo.VERSION, then secure_url_paras and a sign derived with encodeSeckey, and posts with the
 * stored Activity and ResultCallback.
 */
package com.zentero.qcoinpay.request;

import android.app.Activity;
import android.text.TextUtils;

import com.zentero.framework.Logger;
import com.zentero.framework.net.http.RequestBuilder;
import com.zentero.qcoinpay.SecureHttpRequest;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.utils.AppInfo;
import com.zentero.qcoinpay.utils.PayUtils;

import java.util.HashMap;

public class SendSmsCodeRequest {

	public interface SmsCodeListener {
		void onStart();

		void onResult(String resultstr);

		void onSuccess();

		void onFailure();
	}

	/**
	 * Each constant maps to a service string in requestSmsCode; bindphone becomes user_bindphone,
	 * the others keep their own names.
	 */
	public static enum SmsSendMode {
		pay, bindphone, avoid_smscode_amt, set_qcoin_paypwd, reset_qcoin_paypwd
	};

	private String TAG = "SendSMSCode";
	private RequestBuilder.ResultCallback callback;

	/**
	 * Kept as a field, so when sendmode matches no branch, for example null, the value from this
	 * instance's previous call is sent, or null on the first call.
	 */
	private String serviceName;
	private Activity activity;

	public SendSmsCodeRequest(Activity activity,
			RequestBuilder.ResultCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public RequestBuilder.RequestTask requestSmsCode(String phone, SmsSendMode sendmode, String token, String encodeSeckey) {

		HashMap<String, String> params = new HashMap<String, String>();
		Logger.info(TAG, "requstSendSMSCode, enter request.");

		// An empty or null phone is only logged; the request is still built and sent.
		if (TextUtils.isEmpty(phone)) {
			Logger.info(TAG, "requstSendSMSCode, phone is empty!");
		}

		params.put("token", token);
		params.put("phone", phone);
		if (sendmode == SmsSendMode.pay) {
			serviceName = "pay";
		} else if (sendmode == SmsSendMode.bindphone) {
			serviceName = "user_bindphone";
		} else if (sendmode == SmsSendMode.avoid_smscode_amt) {
			serviceName = "avoid_smscode_amt";
		} else if (sendmode == SmsSendMode.set_qcoin_paypwd) {
			serviceName = "set_qcoin_paypwd";
		} else if (sendmode == SmsSendMode.reset_qcoin_paypwd) {
			serviceName = "reset_qcoin_paypwd";
		} else {
			Logger.info(TAG, "reqestSendSMSCode, sendmode not defined!");
		}
		params.put("service", serviceName);
		params.put("ts", System.currentTimeMillis() + "");
		params.put("version", AppInfo.VERSION);
		try {
			params.put("secure_url_paras",
					PayUtils.buildEncryptedParams(activity,	params, encodeSeckey));
		} catch (Exception e) {
			Logger.error(TAG, "Exception", e);
		}
		// Signed last, after secure_url_paras has been added to the map.
		params.put("sign", PayUtils.md5SignParams(params, encodeSeckey));

		return new RequestBuilder().send(activity, RequestBuilder.HttpMethod.POST,
				ApiUrls.SEND_SMS_CODE, params, null, callback, true,
				SecureHttpRequest.connectTimeout, SecureHttpRequest.readTimeout);
	}
}
