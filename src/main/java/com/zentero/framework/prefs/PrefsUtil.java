package com.zentero.framework.prefs;

import android.content.Context;

/**
 * The framework's own shared preferences file.
 */
public class PrefsUtil {

    private static final String PREFS_NAME = "zentero_framework_prefs";

    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
