package com.qihoo.gamecenter.sdk.common.resource;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Parameters the pay and login screens attach to their statistics events. The amount of the
 * current order and the user's choice about the experience program are kept in a private
 * preferences file.
 */
public class StatParams {
	private static final String PREFS_NAME = "qhstat_params";
	private static final String KEY_AMOUNT = "pay_amount";
	private static final String KEY_USE_APPKEY = "file_name_use_appkey";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The order amount in fen; null stores nothing.
	 */
	public static void saveAmount(Context context, Long amount) {
		if (amount != null) {
			prefs(context).edit().putLong(KEY_AMOUNT, amount.longValue()).apply();
		}
	}

	public static void reportAmount(Activity activity, long amount) {
		saveAmount(activity, Long.valueOf(amount));
		StatReporter.reportEvent(activity, "360sdk_pay_amount", buildCommonParams(activity));
	}

	/**
	 * Package name and the amount of the current order.
	 */
	public static HashMap<String, String> buildCommonParams(Activity activity) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pkg", activity.getPackageName());
		map.put("amount", String.valueOf(prefs(activity).getLong(KEY_AMOUNT, 0L)));
		return map;
	}

	/**
	 * Stores whether the user joined the experience program (the login screen's check box).
	 */
	public static void setFileNameUseAppkey(Activity activity, boolean use) {
		prefs(activity).edit().putBoolean(KEY_USE_APPKEY, use).apply();
	}
}
