/*
 * Static helpers and constants for phone binding: server error codes, plus the local result codes
 * and timing that SmsBindTask uses. It builds the signed query URLs for the SMS status check and
 * for the account bind, and reads and writes boolean flags in plugin preferences. Each URL builder
 * fills a map with method-specific pairs and lets PassportUrlBuilder sign it with the device's
 * from code.
 */
package com.qihoo.gamecenter.sdk.login.bind.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.PluginPrefs;
import com.qihoo.gamecenter.sdk.login.session2.RegisterUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class BindUtils {

	private static final String TAG = "BindUtils";
	
	public static final int RESULT_SUCCESS = 0;
	public static final int ERROR_CODE_1029 = 1029;
	public static final int ERROR_CODE_1033 = 1033;
	public static final int ERROR_CODE_1030 = 1030;
	public static final int ERROR_CODE_1100 = 1100;
	public static final int ERROR_CODE_1034 = 1034;
	public static final int ERROR_CODE_1040 = 1040;
	public static final int ERROR_CODE_1108 = 1108;
	
	public static final int ERROR_CODE_1350 = 1350;
	public static final int ERROR_CODE_1351 = 1351;
	public static final int ERROR_CODE_1353 = 1353;

	
	public static final int ERROR_CODE_1041 = 1041;
	public static final int ERROR_CODE_1042 = 1042;
	
	public static final String FROM_LOGIN_EXTRA = "is_from_login";
	
	/**
	 * Local codes that SmsBindTask puts into results: 9999 when no final answer arrives in time or
	 * a reply is empty, and 9997 when the SMS could not be sent.
	 */
	public static final int ERRNO_TIMEOUT = 9999;
	public static final int ERRNO_9998 = 9998;
	public static final int ERRNO_SMS_FAILED = 9997;
	
	/**
	 * Polling window and pause between SmsBindTask's status queries.
	 */
	public static final long QUERY_TIMEOUT_MS = 30 * 1000;
	public static final long QUERY_INTERVAL_MS = 5 * 1000;
	public static final long DELAY_MS = 2000;
	
	/** 对拼接后的串取md5并url编码为小写签名，输入为空时返回空串 */
	public static String getSign(String strRandCode, String param) {
		String r = "";
		if (!TextUtils.isEmpty(strRandCode)) {
			try {
				String sign = LoginModuleUtils.md5(strRandCode + param);
				r = URLEncoder.encode(sign, "UTF-8").toLowerCase();
			} catch (UnsupportedEncodingException e) {
				SdkLogger.logError(TAG, "get sign error!", e);
			}
		}

		return r;
	}
	
	/**
	 * The refuse-bind state lives under one fixed preference key, which isRefuseBind and
	 * setRefuseBind share.
	 */
	public static boolean isRefuseBind(Context context) {
		return PluginPrefs.isPluginFlagSet(context, "gamecenter_sdk_plugin_key_refuse_bind");
	}

	public static void setRefuseBind(Context context, boolean refuse) {
		PluginPrefs.savePluginBoolean(context, "gamecenter_sdk_plugin_key_refuse_bind", refuse);
	}
	
	/**
	 * op matches the tag at the start of the SMS text, and randCode is the code sent in it, which
	 * ties the query to that message.
	 */
	public static String buildCheckSmsUrl(Context context, String strRandCode) {
		String checkSmsBindURL = "";
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("method", "CommonAccount.checkSmsOpRes");
		valuesMap.put("op", "BDSJ");
		valuesMap.put("randCode", strRandCode);
		checkSmsBindURL = PassportUrlBuilder.buildSignedQuery(valuesMap,
				DeviceUtils.getFromCode(context));
		SdkLogger.logDebug(TAG, "Gen Check sms bind Url: " + checkSmsBindURL);
		return checkSmsBindURL;
	}
	
	/**
	 * On an encoding failure the input is returned unencoded.
	 */
	public static String urlEncode(String op) {
		try {
			op = URLEncoder.encode(op, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			SdkLogger.logError(TAG, "encode error!", e);
		}
		return op;
	}
	
	public static String buildBindUrl(Context con, String account, String smscode, String qid) {
		String url = "";
		SdkLogger.logInfo(TAG, "account = " + account);
		// Empty or null codes are logged as they are; any other code is masked.
		SdkLogger.logInfo(TAG, "smscode = " + (TextUtils.isEmpty(smscode) ? smscode : "***"));
		SdkLogger.logInfo(TAG, "qid = " + qid);
		HashMap<String, String> valuepairs = new HashMap<String, String>();
		valuepairs.put("account", account); // 手机
		// type is fixed at 2 for every bind request.
		valuepairs.put("type", "2");
		valuepairs.put("smscode", smscode); // 下发验证码
		valuepairs.put("qid", qid);
		valuepairs.put("method", "CommonAccount.accountBind");
		url = PassportUrlBuilder.buildSignedQuery(valuepairs, DeviceUtils.getFromCode(con));

		return url;
	}

	/**
	 * Any string can serve as the key; BindPhoneManager passes the current nickname.
	 */
	public static boolean getFlag(Context context, String keyQid) {
		return PluginPrefs.isPluginFlagSet(context, keyQid);
	}

	/**
	 * Returns the random digits from RegisterUtils that SmsBindTask uses as its bind code.
	 */
	public static String getSdkVersion(Context context) {
		return RegisterUtils.generateRandomDigits(context);
	}

	public static void setFlag(Context context, String key, boolean value) {
		PluginPrefs.savePluginBoolean(context, key, value);
	}
}
