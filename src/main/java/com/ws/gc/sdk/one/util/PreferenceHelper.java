/*
 * Reads and writes keys in one private SharedPreferences file named one_sdk_preference_file. Every
 * write goes through an editor and is committed before the method returns. The token helpers use
 * the key user_token.
 */
package com.ws.gc.sdk.one.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private static final String prefFileName = "one_sdk_preference_file";

    public static String getString(final Context context, final String key, final String defValByNull) {
        return getPrefs(context).getString(key, defValByNull);
    }

    /**
     * Returns null for a null context, and every public method calls straight into the result, so
     * a null context ends in a NullPointerException.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (context == null)
            return null;
        return context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
    }

    public static void saveToken(Context mCtx, String temp) {
        PreferenceHelper.putString(mCtx, "user_token", temp);
    }

    public static boolean getBoolean(final Context context, final String key, final boolean defValByNull) {
        return getPrefs(context).getBoolean(key, defValByNull);
    }

    public static void putString(final Context context, final String key, final String val) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, val);
        // commit writes the change synchronously on the calling thread before returning.
        editor.commit();
    }

    public static int getInt(final Context context, final String key, final int defValByNull) {
        return getPrefs(context).getInt(key, defValByNull);
    }

    /**
     * Removes every key in the shared file, user_token included; srcName does not choose the file.
     */
    public static void clear(Context context, String srcName) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.clear();
        editor.commit();
    }

    public static void putBoolean(final Context context, final String key, final boolean val) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    /**
     * Returns an empty string when saveToken has never stored a value.
     */
    public static String getToken(Context mCtx) {
        return getString(mCtx, "user_token", "");
    }

    public static void putInt(final Context context, final String key, final int val) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, val);
        editor.commit();
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove(key);
        editor.commit();
    }
}
