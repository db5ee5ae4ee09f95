/*
 * Sends a POST to ApiUrls.RESET_PWD_BY_ANSWERS that resets the pay password using the login
 * password and a security answer. requestResetByAnswers MD5-hashes each secret to hex, encrypts
 * that with one AesCipher built from encodeSeckey, and stores the result as a string, while the
 * question goes as plain text. The map then gets secure_url_paras and a sign before being posted
 * with the stored Context and ResultCallback.
 */
package com.zentero.qcoinpay.request;

import android.content.Context;

import com.zentero.framework.Logger;
import com.zentero.framework.net.http.RequestBuilder;
import com.zentero.framework.util.ByteUtil;
import com.zentero.qcoinpay.SecureHttpRequest;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.utils.AesCipher;
import com.zentero.qcoinpay.utils.HexMd5;
import com.zentero.qcoinpay.utils.PayUtils;

import java.util.LinkedHashMap;

/**
 * 这个类是重置支付密码请求
 * 本类使用md5中转的算法，最终产生的密文是AES加密
 */
public class ResetPwdByAnswersRequest {
	/***
	 * 用户设置密码时的预设问题
	 */
	public static final String[] SECURITY_QUESTIONS = new String[] { "您的宠物叫什么名字",
		"您的第一所学校叫什么名字", "您最喜欢哪只球队", 
		"您母亲的名字", "您第一辆车的牌子", "您的出生地", "您最喜爱的明星", 
		"您最喜爱的城市", "您父亲的生日", "您最喜爱的食物", "您初中英语老师的名字", "您最喜爱哪款车"};
	
	/**
	 * 预设问题中的后六个
	 */
	public static final String[] PARTIAL_SECURITY_QUESTIONS = new String[] {"您最喜爱的明星", 
		"您最喜爱的城市", "您父亲的生日", "您最喜爱的食物", "您初中英语老师的名字", "您最喜爱哪款车"};

	private Context context;
	private RequestBuilder.ResultCallback callback;
	private final String TAG = "ResetPwdPay";

	public ResetPwdByAnswersRequest(Context context,
			RequestBuilder.ResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * 根据安全问题重置支付密码
	 * 
	 * @param loginPwdStr
	 *            登录密码
	 * @param payPwdStr
	 *            支付密码
	 * @param questionStr
	 *            安全问题
	 * @param answerStr
	 *            安全问题答案
	 */
	public RequestBuilder.RequestTask requestResetByAnswers(String loginPwdStr, String payPwdStr,
			String questionStr, String answerStr, String token, String encodeSeckey) {
		// LinkedHashMap keeps insertion order, so the keys reach the encryptor, signer and sender
		// in the order they are put below.
		final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

		String timestamp = System.currentTimeMillis() + "";
		String payPwd = "";
		String payPwdo = "";
		String loginPwd = "";
		String secQuesEncrypted = "";
		try {
			// Key split is the first 16 characters and the remainder; a null or too-short
			// encodeSeckey throws inside this try, so every secret stays an empty string and the
			// request is still sent.
			AesCipher cipher = new AesCipher(encodeSeckey.substring(0, 16),
					encodeSeckey.substring(16, encodeSeckey.length()),
					"AES/CBC/PKCS5Padding", 128);
			loginPwd = ByteUtil.bytesToString(cipher.encrypt(HexMd5
					.md5Hex(loginPwdStr)));
			// paypwd and paypwdo carry the same new password two ways: hashed with the fixed
			// prefix and hashed alone. The answer also uses the prefix; the login password does
			// not.
			byte[] payPwdEncrypted = cipher.encrypt(HexMd5
					.md5Hex("360pay360" + payPwdStr));
			payPwdo = ByteUtil
					.bytesToString(cipher.encrypt(HexMd5.md5Hex(payPwdStr)));

			payPwd = ByteUtil.bytesToString(payPwdEncrypted);
			secQuesEncrypted = ByteUtil.bytesToString(cipher.encrypt(HexMd5
					.md5Hex("360pay360" + answerStr)));
		} catch (Exception e) {
			Logger.error(TAG, "Execption", e);
		}
		params.put("answer", secQuesEncrypted);
		params.put("loginpwd", loginPwd);
		params.put("paypwd", payPwd);
		params.put("paypwdo", payPwdo);
		// The chosen question text is sent as given; only its answer is transformed.
		params.put("question", questionStr);
		params.put("token", token);
		params.put("ts", timestamp);
		try {
			params.put("secure_url_paras",
					PayUtils.buildEncryptedParams(context, params, encodeSeckey));
		} catch (Exception e) {
			Logger.error(TAG, "Exception", e);
		}
		// Signed after secure_url_paras is added, so the signer sees that key as well.
		params.put("sign", PayUtils.md5SignParams(params, encodeSeckey));

		return new RequestBuilder().send(context,
				RequestBuilder.HttpMethod.POST, ApiUrls.RESET_PWD_BY_ANSWERS,
				params, null, callback, true,
				SecureHttpRequest.connectTimeout, SecureHttpRequest.readTimeout);
	}
}
