/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each write opens its
 * own editor and commits it synchronously before returning. getPrefs returns null for a null
 * context and every public method calls a method on its result, so callers must pass a non-null
 * context. getM2 and setM2 read and write the key held in KEY_M2, with an empty string as the
 * default when it is absent.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DevPrefs {
    /**
     * Same literal that getM2 and setM2 use directly, so either spelling reaches the same stored
     * value.
     */
    public static final String KEY_M2 = "plugin_m2";
    private static final String PREFS_NAME = "plugin_login_dev";

    private static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        // commit() writes to disk on the calling thread, so the value is persisted before the
        // method returns.
        editor.commit();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove(key);
        editor.commit();
    }

    public static void clear(Context context, String mode) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // Removes every key in this preferences file, not only the M2 value.
        editor.clear();
        editor.commit();
    }

    public static String getM2(Context context) {
        // Returns "" rather than null when nothing has been stored yet.
        return getString(context, "plugin_m2", "");
    }

    public static void setM2(Context context, String value) {
        putString(context, "plugin_m2", value);
    }
}
