/*
 * Caches device identifiers (IMEI, MAC address, subscriber ID, OAID and Android ID) as strings in
 * the private preferences file sensitive_tag, each under its own key. Each getter defaults to an
 * empty string, so a missing value and a stored empty string read the same.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SensitiveInfoStore {
    private static String KEY_IMEI = "SENSITIVE_IMEI";
    
    private static String KEY_MAC_ADDRESS = "SENSITIVE_MACADDRESS";
    private static String KEY_SUBSCRIBER_ID = "SENSITIVE_SUBSCRIBERID";
    private static String KEY_OAID = "SEN_OAID";
    private static String KEY_ANDROID_ID = "KEY_ANDROID_ID";
    private static final String PREFS_NAME = "sensitive_tag";

    public static String getImei(Context context) {
        return getString(context, KEY_IMEI, "");
    }
    
    public static void setImei(Context context, String imei) {
        putString(context, KEY_IMEI, imei);
    }
    
    public static String getMacAddress(Context context) {
        return getString(context, KEY_MAC_ADDRESS, "");
    }
    
    public static void setMacAddress(Context context, String macAdress) {
        putString(context, KEY_MAC_ADDRESS,macAdress);
    }
    
    public static String getSubscriberId(Context context) {
        return getString(context, KEY_SUBSCRIBER_ID, "");
    }
    
    public static void setSubscriberId(Context context, String imsi) {
        putString(context, KEY_SUBSCRIBER_ID,imsi);
    }

    public static String getOaid(Context context) {
        return getString(context, KEY_OAID, "");
    }

    public static void setOaid(Context context, String oaid) {
        putString(context, KEY_OAID, oaid);
    }

    public static String getAndroidId(Context context) {
        return getString(context, KEY_ANDROID_ID, "");
    }

    public static void setAndroidId(Context context, String androidId) {
        putString(context, KEY_ANDROID_ID, androidId);
    }
    
    private static SharedPreferences getPrefs(Context context) {

        if (context == null) {
            return null;
        }
        // MODE_PRIVATE keeps the file readable only by this app's user ID.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Public, so callers may store further keys in the same file.
     */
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
    
    public static void clear(Context context) {
        // Removes all five identifiers and any other key stored through putString.
        getPrefs(context).edit().clear().apply();
    }

}
