/*
 * Reads and writes strings in a private SharedPreferences file, with a dedicated key for an
 * MD5-and-tip value that reads as an empty string when unset.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DudaiFfStore {
    private static String KEY_MD5_AND_TIP = "SP_MD5_AND_TIP";

    private static final String PREFS_NAME = "dudai_ff_tag";

    public static String getString(Context context, String key, String dValue) {
        return getPrefs(context).getString(key, dValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        // apply updates the in-memory copy at once and writes to disk in the background without
        // reporting failure.
        editor.apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getMd5Tip(Context context) {
        return getString(context, KEY_MD5_AND_TIP, "");
    }

    public static void setMd5Tip(Context context, String tip) {
        putString(context, KEY_MD5_AND_TIP, tip);
    }

    /**
     * Removes every key in this file, not only the tip.
     */
    public static void clear(Context context) {
        getPrefs(context).edit().clear().apply();
    }
}
