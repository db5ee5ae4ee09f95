package com.qihoo.sdk.ureport.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values the user-report module keeps between runs (its own preferences file).
 */
public class SPHelper {
    private static final String PREFS = "qh_ureport";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
