/*
 * Static helpers that read and write two SharedPreferences stores: the app's default preferences
 * and a private file named gamecenter_sdk_plugin_pre, which the Plugin methods use. Each store is
 * fetched once and cached in a static field, so later calls reuse the instance obtained with the
 * first Context passed. Each save opens an editor, writes and calls commit, which writes
 * synchronously before returning. Getters fall back to fixed defaults unless an Or variant takes
 * the default from the caller. The string constants are the keys that other code stores under.
 */
package com.qihoo.gamecenter.sdk.social.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * 封装SharedPreferences
 * 
 * 
 */
public class SdkPrefs {

    /**
     * An absent key reads as 0. A key stored under another type makes SharedPreferences throw
     * ClassCastException.
     */
    public static long getLong(Context context, String key) {
        return getDefaultPrefs(context).getLong(key, 0);
    }

    private static final String PLUGIN_PREFS_NAME = "gamecenter_sdk_plugin_pre";
    public static final String LOAD_CONTACT_CACHE = "load_contact_cache";
    public static final String LAST_SYNC_CONTACTS_TIME = "last_sync_contacts_time";

    /**
     * The two getters below fill these lazily and nothing here resets them, so the first store
     * obtained is kept for later calls.
     */
    private static SharedPreferences pluginPrefs;
    private static SharedPreferences defaultPrefs;

    private static SharedPreferences getDefaultPrefs(Context context) {
        if (defaultPrefs == null)
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultPrefs;
    }

    private static SharedPreferences getPluginPrefs(Context context) {
        if (pluginPrefs == null)
            pluginPrefs = context.getSharedPreferences(PLUGIN_PREFS_NAME, Context.MODE_PRIVATE);
        return pluginPrefs;
    }

    /**
     * Opens another installed package's named preferences through a package context, and returns
     * null if that package is not found. Unlike the cached stores, each call builds a new context.
     * MODE_MULTI_PROCESS makes the store pick up changes written by the other process when it is
     * obtained.
     */
    public static SharedPreferences getRemotePrefs(Context cx, String remotePackageName, String prefName) {
        Context remoteConetxt = null;
        try {
            remoteConetxt = cx.createPackageContext(remotePackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return remoteConetxt.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
    }

    public static void saveLong(Context context, String key, long value) {
        Editor editor = getDefaultPrefs(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static float getFloat(Context context, String key) {
        return getDefaultPrefs(context).getFloat(key, 0f);
    }

    public static void saveFloat(Context context, String key, float value) {
        Editor editor = getDefaultPrefs(context).edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * An absent key reads as "" here, whereas getPluginString returns null.
     */
    public static String getString(Context context, String key) {
        return getDefaultPrefs(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        return getDefaultPrefs(context).getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        Editor editor = getDefaultPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void saveString(Context context, String key, String value) {
        Editor editor = getDefaultPrefs(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key) {
        return getDefaultPrefs(context).getInt(key, 0);
    }

    public static void saveInt(Context context, String key, int value) {
        Editor editor = getDefaultPrefs(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static final String NAME_AND_PINYIN_DB_DATA_VER = "name_and_pinyin_db_data_ver";
    public static final String FRIEND_LIST_FETCH_LASTTIME = "friend_list_fetch_lasttime";

    public static final String SMS_SEND_CHECK = "sms_send_check";

    /**
     * Defaults to true, unlike getPluginBoolean, so the check stays on until setSmsSendCheck
     * stores false.
     */
    public static boolean isSmsSendCheck(Context context) {
        return getPluginPrefs(context).getBoolean(SMS_SEND_CHECK, true);
    }

    public static void setSmsSendCheck(Context context, boolean bool) {
        SdkPrefs.savePluginBoolean(context, SMS_SEND_CHECK, bool);
    }


    public static final String QT_LOGIN_QT = "qt_login_qt";

    // 移除列表中的key
    public static void removePluginKeys(Context context, String[] keyarray) {
        // All removals go into one editor and one commit, so the keys disappear together. An empty
        // array still commits with no change.
        Editor editor = getPluginPrefs(context).edit();
        for (String key : keyarray)
            editor.remove(key);
        editor.commit();
    }

    public static void savePluginString(Context context, String key, String value) {
        Editor editor = getPluginPrefs(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null for an absent key, so consumeRegType returns null before any register type has
     * been saved.
     */
    public static String getPluginString(Context context, String key) {
        return getPluginPrefs(context).getString(key, null);
    }

    public static void savePluginInt(Context context, String key, int value) {
        Editor editor = getPluginPrefs(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void savePluginFloat(Context context, String key, float value) {
        Editor editor = getPluginPrefs(context).edit();
        editor.putFloat(key, value);
        editor.commit();
    }
    
    public static void savePluginBoolean(Context context, String key, boolean value) {
        Editor editor = getPluginPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void savePluginLong(Context context, String key, long value) {
        Editor editor = getPluginPrefs(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static boolean getPluginBoolean(Context context, String key) {
        return getPluginPrefs(context).getBoolean(key, false);
    }
    
    /**
     * The Or variants let the caller pick the default. For example, getPluginIntOr(ctx, k, -1)
     * returns -1 for an absent key.
     */
    public static boolean getPluginBooleanOr(Context context, String key, boolean defvalue) {
        return getPluginPrefs(context).getBoolean(key, defvalue);
    }

    public static long getPluginLong(Context context, String key) {
        return getPluginPrefs(context).getLong(key, 0);
    }

    public static float getPluginFloatOr(Context context, String key, float defValue) {
        return getPluginPrefs(context).getFloat(key, defValue);
    }

    public static int getPluginIntOr(Context context, String key, int defValue) {
        return getPluginPrefs(context).getInt(key, defValue);
    }

    public static final String LAST_EXCLUDE_OTHER_FRIEND_PARAM = "last_exclude_other_friend_param";
    public static final String LAST_FETCH_PLATFORM_FRIEND_PARAM = "last_fetch_platform_friend_param";

    public static final String INVITE_TITLE_SETTING_CLICKED = "invite_title_setting_clicked";

    /**
     * SocialStatUtils saves these three keys and reads each once, resetting it to 0 or "".
     */
    public static final String LAST_LOGIN_TIME_COST = "last_login_time_cost";
    public static final String LAST_REG_TIME_COST = "last_reg_time_cost";
    public static final String LAST_REG_TYPE = "last_reg_type";

    public static final String INVITE_RCMD_SHARE_GUIDE_SHOWED = "invite_rcmd_share_guide_showed";
    public static final String USER_PRIVACY_SETTING_NEED_SYNC = "user_privacy_setting_need_sync";
}
