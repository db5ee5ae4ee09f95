/*
 * Builds and sends signed POST requests to ApiUrls.PAY for a MOBILE_QCOIN payment, using the
 * Activity and ResultCallback given at construction. Each method fills a parameter map, derives
 * secure_url_paras from it with encodeSeckey, then signs the map and hands it to
 * RequestBuilder.send with the SecureHttpRequest timeouts. The two methods differ only in how the
 * pay password travels: requestMobilePay sends it as given, requestPay sends it hashed and
 * AES-encrypted.
 */
package com.zentero.qcoinpay.request;

import android.app.Activity;

import com.zentero.framework.Logger;
import com.zentero.framework.net.http.RequestBuilder;
import com.zentero.framework.util.ByteUtil;
import com.zentero.qcoinpay.SecureHttpRequest;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.utils.AesCipher;
import com.zentero.qcoinpay.utils.HexMd5;
import com.zentero.qcoinpay.utils.PayUtils;

import java.util.HashMap;

public class QcoinPayRequest {

	private static final String TAG = "QcoinPay";
	private RequestBuilder.ResultCallback callback;
	private Activity activity;

	public QcoinPayRequest(Activity activity,
			RequestBuilder.ResultCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public RequestBuilder.RequestTask requestMobilePay(String payPwd, String token, String encodeSeckey) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("bank_code", "MOBILE_QCOIN");
		params.put("os_version", "" + android.os.Build.VERSION.SDK_INT);
		// The password goes into the map untransformed; any protection comes only from the
		// PayUtils steps below.
		params.put("yaphonepwd", payPwd);
		params.put("token", token);
		params.put("ts", System.currentTimeMillis() + "");
		try {
			// Built from the map as it stands here, so it covers the keys above but not sign; if
			// it throws, the key is simply absent and the request is still sent.
			params.put("secure_url_paras",
					PayUtils.buildEncryptedParams(activity, params, encodeSeckey));
		} catch (Exception e) {
			Logger.error(TAG, "Exception", e);
		}
		// Signing comes last so the map given to the signer already holds secure_url_paras.
		params.put("sign", PayUtils.md5SignParams(params, encodeSeckey));

		Logger.info(TAG, "reqestQcoinMobilePay : " + params.keySet().toString());
		return new RequestBuilder().send(activity, RequestBuilder.HttpMethod.POST,
				ApiUrls.PAY, params, null, callback, true,
				SecureHttpRequest.connectTimeout, SecureHttpRequest.readTimeout);
	}
	
	public RequestBuilder.RequestTask requestPay(String payPwd, String token, String encodeSeckey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("bank_code", "MOBILE_QCOIN");
		params.put("os_version", "" + android.os.Build.VERSION.SDK_INT);
		String payPwdEncrypted = "";
		try {
			// encodeSeckey is split into its first 16 characters and the rest for AesCipher; a
			// null or shorter key throws here and is caught, leaving qid_paypwd as an empty
			// string.
			AesCipher cipher = new AesCipher(encodeSeckey.substring(0, 16),
					encodeSeckey.substring(16, encodeSeckey.length()),
					"AES/CBC/PKCS5Padding", 128);
			// The password gets the fixed prefix, is MD5-hashed to hex, and that hex string is
			// encrypted and turned back into a string by ByteUtil.
			String preMd5Str = "360pay360" + payPwd;
			byte[] msg = cipher
					.encrypt(HexMd5.md5Hex(preMd5Str));
			payPwdEncrypted = ByteUtil.bytesToString(msg);
		} catch (Exception e) {
			Logger.error(TAG, "Exception", e);
		}
		params.put("qid_paypwd", payPwdEncrypted);
		params.put("token", token);
		params.put("ts", System.currentTimeMillis() + "");
		try {
			params.put("secure_url_paras",
					PayUtils.buildEncryptedParams(activity, params, encodeSeckey));
		} catch (Exception e) {
			Logger.error(TAG, "Exception", e);
		}
		params.put("sign", PayUtils.md5SignParams(params, encodeSeckey));

		Logger.info(TAG, "reqestQcoinPay : " + params.keySet().toString());
		return new RequestBuilder().send(activity, RequestBuilder.HttpMethod.POST,
				ApiUrls.PAY, params, null, callback, true,
				SecureHttpRequest.connectTimeout, SecureHttpRequest.readTimeout);
	}

}
