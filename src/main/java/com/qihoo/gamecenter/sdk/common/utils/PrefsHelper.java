/*
 * Static helpers over two kinds of storage. Typed get and put calls go through one lazily created
 * PrefsStore, while the *File methods open a named SharedPreferences file in private mode on each
 * call. Getters without a default pass 0, 0.0f, false or null as the default. The *File writers
 * use apply, so a change is visible in memory at once and is written to disk in the background.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    /**
     * Created on the first call from the application context and reused for every later call,
     * whatever Context those calls pass. Using the application context keeps the cached store from
     * holding on to an Activity.
     */
    private static PrefsStore store;

    private static PrefsStore getStore(Context context) {
        if (store == null) {
            store = PrefsStore.getInstance(context.getApplicationContext());
        }
        return store;
    }

    public static void putString(Context context, String key, String value) {
        getStore(context).put(key, value);
    }

    /**
     * Android caches SharedPreferences per file name, so opening the file on every call is cheap.
     * MODE_PRIVATE limits the file to this app.
     */
    private static SharedPreferences getSharedPrefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static float getFloat(Context context, String key) {
        return getFloatWithDefault(context, key, 0.0f);
    }

    public static int getInt(Context context, String key) {
        return getIntWithDefault(context, key, 0);
    }

    public static long getLong(Context context, String key) {
        return getLongWithDefault(context, key, 0);
    }

    public static String getString(Context context, String key) {
        return getStringWithDefault(context, key, null);
    }

    /**
     * Removes the key through PrefsStore; removeKeyFromFile does the same for a named file.
     */
    public static void removeStore(Context context, String key) {
        getStore(context).remove(key);
    }

    public static void putInt(Context context, String key, int value) {
        getStore(context).put(key, value);
    }

    /**
     * apply returns before the disk write finishes, but a read of this file right afterwards
     * already sees the removal.
     */
    public static void removeKeyFromFile(Context context, String key, String fileName) {
        SharedPreferences sp = getSharedPrefs(context, fileName);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getStore(context).put(key, value);
    }

    public static void putFloat(Context context, String key, float value) {
        getStore(context).put(key, value);
    }

    public static void putLong(Context context, String key, long value) {
        getStore(context).put(key, value);
    }

    /**
     * Each typed getter picks the PrefsStore.get overload by the type of its default; e.g.
     * getInt(ctx, k) calls get(k, 0).
     */
    public static String getStringWithDefault(Context context, String key, String defaultValue) {
        return getStore(context).get(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBooleanWithDefault(context, key, false);
    }

    public static int getIntWithDefault(Context context, String key, int defaultValue) {
        return getStore(context).get(key, defaultValue);
    }

    public static void putStringToFile(Context context, String key, String value, String fileName) {
        SharedPreferences sp = getSharedPrefs(context, fileName);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static boolean getBooleanWithDefault(Context context, String key, boolean defaultValue) {
        return getStore(context).get(key, defaultValue);
    }

    public static float getFloatWithDefault(Context context, String key, float defaultValue) {
        return getStore(context).get(key, defaultValue);
    }

    public static long getLongWithDefault(Context context, String key, long defaultValue) {
        return getStore(context).get(key, defaultValue);
    }

    public static void putLongToFile(Context context, String key, long value, String fileName) {
        SharedPreferences sp = getSharedPrefs(context, fileName);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Returns defaultValue when the key is absent from the named file.
     */
    public static String getStringFromFile(Context context, String key, String defaultValue, String fileName) {
        SharedPreferences sp = getSharedPrefs(context, fileName);
        return sp.getString(key, defaultValue);
    }

    public static long getLongFromFile(Context context, String key, long defaultValue, String fileName) {
        SharedPreferences sp = getSharedPrefs(context, fileName);
        return sp.getLong(key, defaultValue);
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds another type, e.g. a value
     * stored by putLongToFile and read here.
     */
    public static int getIntFromFile(Context context, String key, int defaultValue, String fileName) {
        SharedPreferences sp = getSharedPrefs(context, fileName);
        return sp.getInt(key, defaultValue);
    }

    public static void putIntToFile(Context context, String key, int value, String fileName) {
        SharedPreferences sp = getSharedPrefs(context, fileName);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Clears every key in the named file, and apply writes the now-empty file in the background.
     */
    public static void clearPrefs(Context context, String fileName) {
        SharedPreferences sp = getSharedPrefs(context, fileName);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }

}
