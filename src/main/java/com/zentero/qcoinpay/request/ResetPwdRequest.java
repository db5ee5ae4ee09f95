/*
 * Sends pay-password reset requests to ApiUrls.RESET_PWD, choosing the verification path with the
 * by parameter: question for a security question and answer, sms_code for a code received by text
 * message. Unlike the answers-based reset, the secrets here are only MD5-hashed to hex, not
 * AES-encrypted, before going into the map. Both methods then add secure_url_paras and a sign
 * derived with encodeSeckey and post the map with the stored Context and ResultCallback.
 */
package com.zentero.qcoinpay.request;

import android.content.Context;

import com.zentero.framework.Logger;
import com.zentero.framework.net.http.RequestBuilder;
import com.zentero.qcoinpay.SecureHttpRequest;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.utils.HexMd5;
import com.zentero.qcoinpay.utils.PayUtils;

import java.util.LinkedHashMap;

/**
 * 这个类是重置支付密码请求
 */
public class ResetPwdRequest {

	private Context context;
	private RequestBuilder.ResultCallback callback;
	private final String TAG = "ResetPwdPay";

	public ResetPwdRequest(Context context,
			RequestBuilder.ResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * 根据安全问题重置支付密码
	 */
	public RequestBuilder.RequestTask requestResetByQuestion(String payPwd,
			String securityQuestion, String securityAnswer, String token, String encodeSeckey) {
		// Insertion order is kept, so by comes first and ts last before the derived keys are
		// appended.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

		String timestamp = System.currentTimeMillis() + "";
		String payPwdEncode = "";
		String payPwdMD5 = "";
		String secQuesEncode = "";
		try {
			// reset_paypass hashes the password with the fixed prefix and reset_paypass_md5
			// without it, so both forms are sent. If hashing throws, all three values stay empty
			// strings and still go out.
			payPwdEncode = HexMd5.md5Hex("360pay360" + payPwd);
			payPwdMD5 = HexMd5.md5Hex(payPwd);
			secQuesEncode = HexMd5.md5Hex("360pay360"
					+ securityAnswer);
		} catch (Exception e) {
			Logger.error(TAG, "Execption", e);
		}
		params.put("by", "question");
		// The question is sent as given; only the answer is hashed, with the same prefix as the
		// password.
		params.put("reset_question", securityQuestion);
		params.put("reset_answer", secQuesEncode);
		params.put("reset_paypass", payPwdEncode);
		params.put("reset_paypass_md5", payPwdMD5);
		params.put("token", token);
		params.put("ts", timestamp);
		// Logs key names only, taken before secure_url_paras and sign exist, so it can be compared
		// with the later log.
		Logger.info("ori params", params.keySet().toString());
		try {
			params.put("secure_url_paras",
					PayUtils.buildEncryptedParams(context, params, encodeSeckey));
		} catch (Exception e) {
			Logger.error(TAG, "Exception", e);
		}
		params.put("sign", PayUtils.md5SignParams(params, encodeSeckey));

		Logger.info(TAG, params.keySet().toString());
		return new RequestBuilder().send(context,
				RequestBuilder.HttpMethod.POST, ApiUrls.RESET_PWD, params,
				null, callback, true, SecureHttpRequest.connectTimeout,
				SecureHttpRequest.readTimeout);
	}

	/**
	 * 根据短信验证码重置支付密码
	 */
	public RequestBuilder.RequestTask requestResetBySmsCode(String smsCode, String payPwd, String token, String encodeSeckey) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

		String timestamp = System.currentTimeMillis() + "";
		String payPwdEncode = "";
		String payPwdMD5 = "";
		try {
			// Same two password forms as the question path; the SMS code itself is sent unhashed.
			payPwdEncode = HexMd5.md5Hex("360pay360" + payPwd);
			payPwdMD5 = HexMd5.md5Hex(payPwd);
		} catch (Exception e) {
			Logger.error(TAG, "Execption", e);
		}
		params.put("by", "sms_code");
		params.put("reset_smscode", smsCode);
		params.put("reset_paypass", payPwdEncode);
		params.put("reset_paypass_md5", payPwdMD5);
		params.put("token", token);
		params.put("ts", timestamp);
		try {
			params.put("secure_url_paras",
					PayUtils.buildEncryptedParams(context, params, encodeSeckey));
		} catch (Exception e) {
			Logger.error(TAG, "Exception", e);
		}
		// Signing must follow the secure_url_paras step so that key is included in the map being
		// signed.
		params.put("sign", PayUtils.md5SignParams(params, encodeSeckey));

		Logger.info(TAG, params.keySet().toString());
		return new RequestBuilder().send(context,
				RequestBuilder.HttpMethod.POST, ApiUrls.RESET_PWD, params,
				null, callback, true, SecureHttpRequest.connectTimeout,
				SecureHttpRequest.readTimeout);
	}
}
