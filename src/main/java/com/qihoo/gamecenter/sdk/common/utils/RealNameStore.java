/*
 * Persists real-name and anti-addiction flags in the private preferences file realname_rz, each as
 * one string "<flag>qid<owner qid>", so a flag counts only for the account it was saved under.
 * Setters build that string, and the matching is* methods split on "qid" and compare the owner and
 * the flag. Generic string, int and boolean helpers share the same file. getRealNameFrom reads the
 * caller origin from an Intent.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class RealNameStore {
	
	private static final String realNameSpFile = "realname_rz";
	private static final String fcmKeyName = "fcm_key";
	
	/**
	 * These are stored as the text "1" or "0" through string concatenation, so readers compare
	 * against those texts.
	 */
	private static final int flagTrue = 1;
	private static final int flagFalse = 0;
	private static final String realNameShowKey = "realname_rz_show";
	private static final String payRealNameShowKey = "pay_realname_rz_show";
	
	private static final String fcmForbidKey = "fcm_forbid";
	private static final String fcmPayChildKey = "fcm_pay_child";
	
	
	private static SharedPreferences getPrefs(Context context) {
		
		if (context == null) {
			return null;
		}
		return context
				.getSharedPreferences(realNameSpFile, Context.MODE_PRIVATE);
	}

	// put和get的内容格式：flag + "qid" + content
	public static void setRealNameShow(Context context, boolean agree, String content) {
		
		int f = flagFalse;
		if (agree) {
			f = flagTrue;
		}
		// For example, agree true with content "123" stores "1qid123".
		putSpString(context, realNameShowKey, f + "qid" + content);
	}
	
	public static boolean isRealNameShow(Context context, String qid) {
		
		String fcmContent = getRealNameShow(context);
		if (fcmContent.contains("qid")) {
			// split takes a regex and drops trailing empty pieces, so "1qid" gives one piece and
			// the method returns false. A qid that itself contains "qid" splits further, and the
			// comparison uses only the next piece.
			String[] fcmValue = fcmContent.split("qid");
			if (fcmValue.length > 1) {
				String pay = "" + fcmValue[0];
				
				// For "1qid123", qid "123" returns true, while qid "456" or a stored "0" flag
				// returns false.
				if (qid.equals(fcmValue[1]) && ("" + flagTrue).equals(pay)) {
					return true;
				}
			}
		}
		return false;		
	}

	private static String getRealNameShow(Context context) {
		String fcm = "";
		try {
			// A missing key or any read error reads as an empty string, which has no separator and
			// so returns false above.
			fcm = getSpString(context, realNameShowKey, "");
		} catch (Exception e) {}
		return fcm;
	}
	
	public static void setPayRealNameShow(Context context, boolean agree, String content) {
		
		int f = flagFalse;
		if (agree) {
			f = flagTrue;
		}
		putSpString(context, payRealNameShowKey, f + "qid" + content);
	}
	
	public static boolean isPayRealNameShow(Context context, String qid) {
		
		String fcmContent = getPayRealNameShow(context);
		if (fcmContent.contains("qid")) {
			String[] fcmValue = fcmContent.split("qid");
			if (fcmValue.length > 1) {
				String pay = "" + fcmValue[0];
				
				if (qid.equals(fcmValue[1]) && ("" + flagTrue).equals(pay)) {
					return true;
				}
			}
		}
		return false;		
	}

	public static String getPayRealNameShow(Context context) {
		return getSpString(context, payRealNameShowKey, "");
	}
	
	public static void setFcmKey(Context context, int isFcmKey, String content) {
		putSpString(context, fcmKeyName, isFcmKey + "qid" + content);
	}
	
	/**
	 * Returns true when the stored owner differs from qid, even if its flag is "1", or when the
	 * owner matches with flag "0". It returns false when nothing is stored or after clearFcmKey.
	 * For example, with "1qid123" stored, qid "123" gives false and qid "456" gives true.
	 */
	public static boolean isFcmKeyBlocked(Context context, String qid) {
		
		String fcmContent = getFcmKey(context);
		if (fcmContent.contains("qid")) {
			String[] fcmValue = fcmContent.split("qid");
			if (fcmValue.length > 1) {
				if (qid.equals(fcmValue[1]) && "0".equals(fcmValue[0])) {
					return true;
				} else if (!qid.equals(fcmValue[1])){
					// 账号切换，走查询流程
					return true;
				}
			}
		}
		return false;
	}
	
	public static void setFcmForbid(Context context, String forbid, String qid) {
		putSpString(context, fcmForbidKey, forbid + "qid" + qid);
	}
	
	public static boolean isFcmForbid(Context context, String qid) {
		
		String fcmContent = getFcmForbid(context);
		if (fcmContent.contains("qid")) {
			String[] values = fcmContent.split("qid");
			if (values.length > 1) {
				// Here the flag is a free-form string, and only "1" counts.
				if (qid.equals(values[1]) && "1".equals(values[0])) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static void setFcmPayChild(Context context, int isPayChild, String content) {
		putSpString(context, fcmPayChildKey, isPayChild + "qid" + content);
	}
	
	public static boolean isFcmPayChild(Context context, String qid) {
		
		String fcmContent = getFcmPayChild(context);
		if (fcmContent.contains("qid")) {
			String[] fcmValue = fcmContent.split("qid");
			if (fcmValue.length > 1) {
				String pay = "" + fcmValue[0];
				
				if (qid.equals(fcmValue[1]) && ("" + flagTrue).equals(pay)) {
					return true;
				}
			}
		}
		return false;		
	}
	
	public static void clearFcmKey(Context context) {
		// Writes an empty string rather than removing the key; every reader treats that as no
		// entry.
		putSpString(context, fcmKeyName, "");
	}
	
	private static String getFcmKey(Context context) {
		return getSpString(context, fcmKeyName, "");
	}
	
	private static String getFcmPayChild(Context context) {
		return getSpString(context, fcmPayChildKey, "");
	}
	
	private static String getFcmForbid(Context context) {
		return getSpString(context, fcmForbidKey, "");
	}
	
	public static String getSpString(Context context, String key, String dValue) {

		try {
			SharedPreferences sp = getPrefs(context);

			// Any exception, including a null context that leaves no preferences, returns the
			// default.
			return sp.getString(key, dValue);
		} catch (Exception e) {
			return dValue;
		}
	}

	public static void putSpString(Context context, String key, String value) {

		SharedPreferences sp = getPrefs(context);

		SharedPreferences.Editor editor = sp.edit();

		editor.putString(key, value);

		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		editor.commit();
	}

	public static int getSpInt(Context context, String key, int dValue) {

		try {
			SharedPreferences sp = getPrefs(context);

			return sp.getInt(key, dValue);
		} catch (Exception e) {

			return dValue;
		}
	}

	public static void putSpInt(Context context, String key, int value) {

		SharedPreferences sp = getPrefs(context);

		SharedPreferences.Editor editor = sp.edit();

		editor.putInt(key, value);

		editor.commit();
	}

	public static boolean getSpBoolean(Context context, String key,
			boolean dValue) {

		try {
			SharedPreferences sp = getPrefs(context);

			return sp.getBoolean(key, dValue);
		} catch (Exception e) {

			return dValue;
		}
	}

	public static void putSpBoolean(Context context, String key, boolean value) {

		SharedPreferences sp = getPrefs(context);

		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean(key, value);

		editor.commit();
	}

	public static void removeSpKey(Context context, String key) {

		SharedPreferences sp = getPrefs(context);

		SharedPreferences.Editor editor = sp.edit();

		editor.remove(key);

		editor.commit();
	}
	
	/**
	 * Clears whichever preferences file is named, not only realname_rz.
	 */
	public static void clearSp(Context context, String sp) {
		
		SharedPreferences preferences = context.getSharedPreferences(sp, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();

		editor.clear();

		editor.commit();
	}
	
	public static String getRealNameFrom(Intent intent) {
		
		// Intents without a true is_in_sdk_call extra report "outside". Otherwise real_name_from
		// is returned, which is null when that extra is absent.
		boolean isInSdkCall = intent.getBooleanExtra("is_in_sdk_call",
				false);
		
		if (!isInSdkCall) {
			return "outside";
		} else {
			return intent.getStringExtra("real_name_from");
		}
	}
}
