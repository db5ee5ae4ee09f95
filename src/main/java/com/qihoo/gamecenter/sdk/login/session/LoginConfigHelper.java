/*
 * Reads and writes login settings in the "qh_login_cfg" preferences file through PrefsHelper.
 * Boolean settings are stored as longs, 1 for true and 0 for false. Each getter treats an unset
 * value as 1, so the feature counts as on until a setter writes 0. String settings fall back to a
 * built-in default when empty, and buildLoginSuccessTips fills the user name into the tips
 * template.
 */
package com.qihoo.gamecenter.sdk.login.session;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

public class LoginConfigHelper {
	
	private static final String LOG_TAG = "LoginLogicConfigHelper";
	
	private static final String PREFS_FILE = "qh_login_cfg";
	private static final String KEY_ONEKEY_OPEN = "onekeylogin_open";
	private static final String KEY_PARTNER_LOGIN_URL = "qiku_login_url";
	private static final String KEY_LOGIN_SUCCESS_TIPS = "login_success_tips";
	
	private static final String KEY_QUICK_REGISTER_SIM = "quick_register_random_account_sim";
	private static final String KEY_QUICK_REGISTER_NOSIM = "quick_register_random_account_nosim";

	/**
	 * Picks the SIM or no-SIM key, so the two cases are set and read independently; only a stored
	 * value of exactly 1 returns true.
	 */
	public static boolean isQuickRegisterRandomAccount(Context ctx, boolean isHasSimCard) {
		SdkLogger.logDebug(LOG_TAG, "isQuickRegisterRandomAccount entry! simcard: ", isHasSimCard);
		String key = isHasSimCard ? KEY_QUICK_REGISTER_SIM : KEY_QUICK_REGISTER_NOSIM;
		long val = PrefsHelper.getLongFromFile(ctx, key, 1L, PREFS_FILE);
		SdkLogger.logDebug(LOG_TAG, "key: ", key, " val: ", val);
		return 1L == val;
	}
	
	private static final String KEY_UPLINE_NUMBER = "upline_number";
	
	/**
	 * With a null context the caller's number comes back unchanged; otherwise it serves as the
	 * default when nothing is stored.
	 */
	public static String getUplineNumber(Context ctx, String number) {
		if (null == ctx) {
			return number;
		}
		return PrefsHelper.getStringFromFile(ctx, KEY_UPLINE_NUMBER, number, PREFS_FILE);
	}
	
	public static boolean isOneKeyLoginEnabled(Context ctx) {
		return 1L == PrefsHelper.getLongFromFile(ctx, KEY_ONEKEY_OPEN, 1L, PREFS_FILE);
	}
	
	public static void setQuickRegisterSim(Context ctx, boolean is) {
		SdkLogger.logDebug(LOG_TAG, "setIsQuickRegisterRandomAccountSim: ", is);
		PrefsHelper.putLongToFile(ctx, KEY_QUICK_REGISTER_SIM, is ? 1L : 0L, PREFS_FILE);
	}
	
	public static void setUplineNumber(Context ctx, String number) {
		if (null == ctx) {
			return;
		}
		PrefsHelper.putStringToFile(ctx, KEY_UPLINE_NUMBER, number, PREFS_FILE);
	}
	
	/**
	 * true writes 1 under the same key that isOneKeyLoginEnabled reads, which that method reports
	 * as enabled.
	 */
	public static void setOneKeyLoginOff(Context ctx, boolean is) {
		SdkLogger.logDebug(LOG_TAG, "setIsOneKeyLoginOff: ", is);
		PrefsHelper.putLongToFile(ctx, KEY_ONEKEY_OPEN, is ? 1L : 0L, PREFS_FILE);
	}

	public static void setQuickRegisterNoSim(Context mContext, boolean isHasSimCard) {
		SdkLogger.logDebug(LOG_TAG, "setIsQuickRegisterRandomAccountNoSim: ", isHasSimCard);
		PrefsHelper.putLongToFile(mContext, KEY_QUICK_REGISTER_NOSIM, isHasSimCard ? 1L : 0L, PREFS_FILE );
	}
	
	public static void setPartnerLoginUrl(Context ctx, String url) {
		SdkLogger.logDebug(LOG_TAG, "setPartnerLoginUrl: ", url);
		PrefsHelper.putStringToFile(ctx, KEY_PARTNER_LOGIN_URL, url, PREFS_FILE);
	}
	
	private static final String PARTNER_LOGIN_URL_DEFAULT = "http://passport.partner.example/update/game.html";
	/**
	 * An empty stored URL, including one never set, yields the built-in default.
	 */
	public static String getPartnerLoginUrl(Context ctx) {
		String url = PrefsHelper.getStringFromFile(ctx, KEY_PARTNER_LOGIN_URL, "", PREFS_FILE);
		if (TextUtils.isEmpty(url)) {
			url = PARTNER_LOGIN_URL_DEFAULT;
		}
		SdkLogger.logDebug(LOG_TAG, "getPartnerLoginUrl: " + url);
		return url;
	}
	
	public static void setLoginSuccessTips(Context ctx, String tips) {
		SdkLogger.logDebug(LOG_TAG, "setLoginSuccessTips: ", tips);
		PrefsHelper.putStringToFile(ctx, KEY_LOGIN_SUCCESS_TIPS, tips, PREFS_FILE);
	}
	
	/**
	 * Placeholder that buildLoginSuccessTips replaces with the user name; a stored template
	 * without it is returned as is.
	 */
	private static final String USER_REPLACER = "/*user*/";
	private static final String LOGIN_SUCCESS_TIPS_DEFAULT = USER_REPLACER + "，欢迎回来！";
	public static String getLoginSuccessTips(Context ctx) {
		String tips = PrefsHelper.getStringFromFile(ctx, KEY_LOGIN_SUCCESS_TIPS, "", PREFS_FILE);
		if (TextUtils.isEmpty(tips)) {
			tips = LOGIN_SUCCESS_TIPS_DEFAULT;
		}
		SdkLogger.logDebug(LOG_TAG, "getLoginSuccessTips: " + tips);
		return tips;
	}
	
	/**
	 * With the default template and user "abc" the result is "abc，欢迎回来！"; a null or empty name
	 * removes the placeholder, leaving "，欢迎回来！".
	 */
	public static String buildLoginSuccessTips(Context ctx, String userName) {
		String tips = getLoginSuccessTips(ctx);
		tips = tips.replace(USER_REPLACER, TextUtils.isEmpty(userName) ? "" : userName);
		return tips;
	}
}
