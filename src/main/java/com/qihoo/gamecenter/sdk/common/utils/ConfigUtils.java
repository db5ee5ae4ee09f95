/*
 * Reads third-party login details out of an Intent and gates them on feature flags read through
 * LoginPrefs. The sf_login_type extra names the login kind. isSFLogin and getSFLoginId read that
 * extra, and isQQLogin and isWxLogin check a flag and then compare the extra against QQ or WEIXIN.
 * The getters for the QQ open id, the QQ access token and the weixin code read their own extras
 * only after that check passes. Empty extras come back as null, and exceptions thrown while
 * reading extras are swallowed, so callers get null or false instead of a throw.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class ConfigUtils {

	private static final String TAG = "PluginSFLoginUtils";

	public static final int MAGIC_CODE = -19930326;

	// 登录参数
	public static final String SF_LOGIN_TYPE = "sf_login_type";
	public static final String SF_LOGIN_FAILED = "sf_login_failed";

	/**
	 * Values the sf_login_type extra is compared against; in this class only QQ and WEIXIN are
	 * ever matched.
	 */
	public static final String QQ = "qq";
	public static final String WEIXIN = "weixin";
	public static final String HAIMAYUN = "haimayun";
	public static final String CLOUD_LOGIN = "cloud_login";
	public static final String CLOUD_CTOKEN = "cloud_ctoken";

	public static final String HAIMAYUN_CTOKEN = "haimayun_ctoken";
	
	/**
	 * Extra keys read from the Intent: WEIXIN_CODE by getWxLoginCode, QQ_OPENID by getQqOpenId and
	 * QQ_ACCESS by getQqAccessToken.
	 */
	public static final String WEIXIN_CODE = "weixin_code";
	public static final String WEIXIN_ACCESS = "weixin_access";
	public static final String WEIXIN_OPENID = "weixin_openid";

	public static final String QQ_OPENID = "qq_openid";
	public static final String QQ_ACCESS = "qq_access";

	public static final String ERROR_MESSAGE_A = "该账号未绑定360手机账号";
	public static final String ERROR_MESSAGE_B = "该账号未绑定360手机账号";

	public static final String ERRNO_KEY = "errno";

	public static final String ERRMSG_KEY = "errmsg";

	public static final String RESULT_CODE_0 = "0";

	public static final String RESULT_CODE_1 = "1";

	public static final String RESULT_CODE_2 = "2";
	public static final String SIM_LOGIN_NUMBER = "sin_login_number";
	public static final String SIM_LOGIN_TOKEN = "sim_login_token";
	public static final String SIM_LOGIN_GWAUTH = "sim_login_gwauth";
	public static final String SIM_LOGIN_SWITCHCODE = "sim_login_switchcode";
	public static final String SIM_LOGIN_TYPE = "sim_login_type";
	public static final String CHINA_UM = "china_um";
	public static final String CHINA_CT = "china_ct";
	public static final String CHINA_MB = "china_mb";
	/**
	 * 是否为SF登录（微信／QQ）
	 * @return  true是，false否
	 */
	public static boolean isSFLogin(Intent intent) {
		// Checks only that sf_login_type is present and non-empty; no LoginPrefs flag is consulted
		// here, so the gating lives in isQQLogin and isWxLogin.
		SdkLogger.logDebug(TAG, "PluginSFLoginUtils  isSFLogin() !!!!");
		if (intent == null) {
			return false;
		}
		// Any exception while reading the extra is swallowed and the method falls through to
		// false.
		try {
			String qdwx = intent.getStringExtra(SF_LOGIN_TYPE);
			SdkLogger.logDebug(TAG, "PluginSFLoginUtils  qdwx=" + qdwx);
			if (!TextUtils.isEmpty(qdwx)) {
				return true;
			}
		} catch (Exception e) {
		}
		
		return false;
	}

	public static String getSFLoginId(Intent intent) {
		SdkLogger.logDebug(TAG, "PluginSFLoginUtils  sFLoginIDcard() !!!!");
		// Returns the raw sf_login_type value, e.g. "qq" or "weixin". It returns null when the
		// intent is null, the extra is missing or empty, or reading it throws.
		if (isSFLogin(intent)) {
			try {
				String sfLoginIdCard = intent.getStringExtra(SF_LOGIN_TYPE);
				SdkLogger.logDebug(TAG, "PluginSFLoginUtils  sFLoginIDcard()  sfid=" + sfLoginIdCard);
				if (TextUtils.isEmpty(sfLoginIdCard)) {
					sfLoginIdCard = null;
				}
				return sfLoginIdCard;
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 微信登录返回的code
	 */
	public static String getWxLoginCode(Context context, Intent intent) {
		SdkLogger.logDebug(TAG, "PluginSFLoginUtils  getWxLoginCode() !!!");
		String code = null;
		// Reads weixin_code only when isWxLogin passes, that is when the flag is 1 and
		// sf_login_type equals "weixin"; an empty code becomes null.
		if (isWxLogin(context, intent)) {
			try {
				code = intent.getStringExtra(WEIXIN_CODE);
				SdkLogger.logDebug(TAG, "PluginSFLoginUtils  getWxLoginCode() wxcode=" + code);
				if (TextUtils.isEmpty(code)) {
					code = null;
				}
			} catch (Exception e) {
			}
		}

		return code;
	}

	  /**
     * true QQ登录
     */
	public static boolean isQQLogin(Context context, Intent intent) {
		// Gated on isSfLoginEnabled, which reads LoginPrefs.getQqOpen; e.g. sf_login_type "qq"
		// with that value at 0 gives false.
		if (!isSfLoginEnabled(context)) {
			return false;
		}
		
		String qq = getSFLoginId(intent);
		// Same as QQ.equals(qq): a null id or any other value gives false.
		return !(TextUtils.isEmpty(qq) || !QQ.equals(qq));
		
	}
	
	public static boolean isQQLoginValid(Context context, Intent intent) {
		if (!isQQLogin(context, intent)) {
			return false;
		}
		// Each QQ getter repeats the isQQLogin check itself. The login counts as valid only when
		// both the open id and the access token are non-empty.
		String openid = getQqOpenId(context, intent);
		return !TextUtils.isEmpty(openid) && !TextUtils.isEmpty(getQqAccessToken(context, intent));

	}


	public static boolean isWxLogin(Context context, Intent intent) {
		if (!isWxLoginEnabled(context)) {
			return false;
		}
		String weixin = getSFLoginId(intent);
		return !(TextUtils.isEmpty(weixin) || !WEIXIN.equals(weixin));
	}


	public static boolean isWxLoginEnabled(Context context) {
		// Every flag method reads one LoginPrefs int and is true only for exactly 1. Most default
		// to 0, which means off when unset.
		return LoginPrefs.getPhonePwdOpen(context, 0) == 1;
	}


	public static boolean isCloudLoginEnabled(Context context) {
		// Defaults to 1, so cloud login reads as enabled until a different value is stored.
		return LoginPrefs.getForgetPwdOpen(context, 1) == 1;
	}


	public static boolean isHaimayunEnabled(Context context) {
		return LoginPrefs.getDownLoginOpen(context, 0) == 1;
	}


	public static String getQqOpenId(Context context, Intent intent) {
		String openId = null;
		// Returns null unless isQQLogin passes and qq_openid is non-empty.
		if (isQQLogin(context, intent)) {
			try {
				openId = intent.getStringExtra(QQ_OPENID);
				if (TextUtils.isEmpty(openId)) {
					openId = null;
				}
			} catch (Exception e) {
			}
		}
		return openId;
	}

	public static boolean isQqEnabled(Context context) {
		return LoginPrefs.getOneKeyOpen(context, 0) == 1;
	}

	public static boolean isSfLoginEnabled(Context context) {
		return LoginPrefs.getQqOpen(context, 0) == 1;
	}


	public static String getQqAccessToken(Context context, Intent intent) {
		String accessToken = null;

		// Same gating as getQqOpenId, applied to the qq_access extra.
		if (isQQLogin(context, intent)) {
			try {
				accessToken = intent.getStringExtra(QQ_ACCESS);
				if (TextUtils.isEmpty(accessToken)) {
					accessToken = null;
				}
			} catch (Exception e) {
			}
		}
		return accessToken;
	}

	/**
	 * Default 0 means this is off unless LoginPrefs holds exactly 1.
	 */
	public static boolean isSimLoginEnabled(Context context) {
		return LoginPrefs.getSimLoginOpen(context, 0) == 1;
	}

	public static boolean isLoginSwitchEnabled(Context context) {
		return LoginPrefs.getLoginSwitchOpen(context, 0) == 1;
	}

	public static boolean isSwitchEnabled(Context context) {
		return LoginPrefs.getSwitchOpen(context, 0) == 1;
	}
}
