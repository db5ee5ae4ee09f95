/*
 * Wraps several SharedPreferences stores behind typed get and save helpers: the app's default
 * preferences, a private plugin file, files opened by name, and a file read from another installed
 * package. The default and plugin stores are cached in static fields on first use, while named
 * files are looked up on each call. Every save opens an editor, writes one value and commits it
 * synchronously. The current user and the remembered username are kept DES-encrypted, and their
 * getters move any older plain-text value over to the encrypted key.
 */
package com.qihoo.gamecenter.sdk.login.session2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PluginPrefs
{
  /** DES key (8 bytes, also the IV) of the stored user and remembered name. */
  private static final String STORE_KEY = "gcLogin8";
  public static final String MEMORY_USERNAME_KEY = "memory_username_key";
  public static final String MEMORY_PASSWORD_KEY = "memory_password_key";
  /**
   * Set by the first getDefaultPrefs call and reused afterwards, so the Context given to later
   * calls is not consulted.
   */
  private static SharedPreferences defaultPrefs;
  public static final String AUTOLOGIN_CONFIG_NAME = "autologin_config";
  public static final String USER_EXPERIENCE_KEY = "user_experience_key";
  public static final String SEPARATOR = "|";
  public static final String MEMORY_USERNAME_EN_KEY = "memory_username_en";
  public static final String CURRENT_USER_KEY = "qihoo_login_service_curruser";
  public static final String CURRENT_USER_EN_KEY = "qihoo_login_service_curruser_en";
  public static final String APPSTORE_MIN_VERSION_KEY = "appstore_service_min_ver";
  public static final String APPSTORE_MIN_VERSION_TS_KEY = "appstore_service_min_ver_ts";
  private static final String PLUGIN_PREF_NAME = "gamecenter_sdk_plugin_pre";
  /**
   * Cached like defaultPrefs, but for the private gamecenter_sdk_plugin_pre file.
   */
  private static SharedPreferences pluginPrefs = null;
  public static final String REFUSE_BIND_KEY = "gamecenter_sdk_plugin_key_refuse_bind";
  public static final String EXECUTE_BIND_KEY = "gamecenter_sdk_plugin_key_excute_bind";
  public static final String REFUSE_MODIFY_HEADSHOT_KEY = "gamecenter_sdk_plugin_key_refuse_modify_headshot";
  public static final String HEADSHOT_KEY = "gamecenter_sdk_plugin_key_headshot";
  public static final String QID_KEY = "gamecenter_sdk_plugin_key_qid";
  public static final String NICKNAME_KEY = "gamecenter_sdk_plugin_key_nickname";
  public static final String SETTING_AUTOLOGIN_KEY = "gamecenter_sdk_plugin_key_setting_autologin";
  public static final String QT_LOGIN_ACCOUNT_KEY = "qt_login_account";
  public static final String LOGIN_STAT_SENT_KEY = "login_stat_sended";
  public static final String LAST_LOGIN_TIME_COST_KEY = "last_login_time_cost";
  public static final String LAST_REG_TIME_COST_KEY = "last_reg_time_cost";
  public static final String LAST_REG_TYPE_KEY = "last_reg_type";
  public static final String LAST_LOGIN_360_ACCOUNT_KEY = "last_login_360_account";

  /**
   * Removes both the encrypted and the plain-text current user in one commit, so getCurrentUser
   * then returns null.
   */
  public static void clearCurrentUser(Context context)
  {
    SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
    editor.remove("qihoo_login_service_curruser_en");
    editor.remove("qihoo_login_service_curruser");
    editor.commit();
  }

  /**
   * The plain-text key wins. If it holds a value, that value is saved encrypted, the plain key is
   * removed and the plain value is returned. Saving before removing keeps the user from being lost
   * between the two commits. Otherwise the encrypted value is decrypted with STORE_KEY. Returns
   * null when neither key is set.
   */
  public static String getCurrentUser(Context context)
  {
    String user = getDefaultPrefs(context).getString("qihoo_login_service_curruser", null);
    if (!TextUtils.isEmpty(user))
    {
      // move a plain-text value over to the encrypted key
      saveCurrentUser(context, user);
      SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
      editor.remove("qihoo_login_service_curruser");
      editor.commit();
    }
    else
    {
      user = getDefaultPrefs(context).getString("qihoo_login_service_curruser_en", null);
      if (!TextUtils.isEmpty(user))
        user = LoginModuleUtils.decryptDataWithKey(user, STORE_KEY);
    }
    return user;
  }

  /**
   * Returned exactly as saveMemoryPassword stored it, or null if it was never set.
   */
  public static String getMemoryPassword(Context context)
  {
    return getDefaultPrefs(context).getString("memory_password_key", null);
  }

  public static float getPluginFloat(Context context, String key)
  {
    // Returns 0.0 when the key is absent. getPluginFloatWithDefault takes a custom default
    // instead.
    return getPluginPrefs(context).getFloat(key, 0.0F);
  }

  private static SharedPreferences getDefaultPrefs(Context context)
  {
    if (defaultPrefs == null)
      defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    return defaultPrefs;
  }

  /**
   * Defaults to true when no choice has ever been saved.
   */
  public static boolean isUserExperienceEnabled(Context context)
  {
    return getDefaultPrefs(context).getBoolean("user_experience_key", true);
  }

  /**
   * Same migration as getCurrentUser, from memory_username_key to memory_username_en.
   */
  public static String getMemoryUsername(Context context)
  {
    String username = getDefaultPrefs(context).getString("memory_username_key", null);
    if (!TextUtils.isEmpty(username))
    {
      // move a plain-text value over to the encrypted key
      saveMemoryUsername(context, username);
      SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
      editor.remove("memory_username_key");
      editor.commit();
    }
    else
    {
      username = getDefaultPrefs(context).getString("memory_username_en", null);
      if (!TextUtils.isEmpty(username))
        username = LoginModuleUtils.decryptDataWithKey(username, STORE_KEY);
    }
    return username;
  }

  /**
   * Absent keys give 0, which is also the value the read-once time-cost getters reset to.
   */
  public static long getPluginLong(Context context, String key)
  {
    return getPluginPrefs(context).getLong(key, 0L);
  }

  /**
   * Returns null when absent, unlike getDefaultString, which returns "".
   */
  public static String getPluginString(Context context, String key)
  {
    return getPluginPrefs(context).getString(key, null);
  }

  /**
   * Missing keys in the default store give "" rather than null.
   */
  public static String getDefaultString(Context context, String key)
  {
    return getDefaultPrefs(context).getString(key, "");
  }

  /**
   * Writes only the encrypted key. Any plain value under the old key is left for getCurrentUser to
   * migrate.
   */
  public static void saveCurrentUser(Context context, String user)
  {
    SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
    editor.putString("qihoo_login_service_curruser_en", LoginModuleUtils.encryptDesString(user, STORE_KEY));
    editor.commit();
  }

  public static void saveMemoryPassword(Context context, String password)
  {
    SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
    editor.putString("memory_password_key", password);
    editor.commit();
  }

  /**
   * Encrypts with the same STORE_KEY as saveCurrentUser. The plain memory_username_key is not
   * touched here.
   */
  public static void saveMemoryUsername(Context context, String username)
  {
    SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
    editor.putString("memory_username_en", LoginModuleUtils.encryptDesString(username, STORE_KEY));
    editor.commit();
  }

  public static void saveUserExperience(Context context, boolean enabled)
  {
    SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
    editor.putBoolean("user_experience_key", enabled);
    editor.commit();
  }

  /**
   * Opens the plugin's own file in private mode on the first call and caches it.
   */
  private static SharedPreferences getPluginPrefs(Context context)
  {
    if (pluginPrefs == null)
      pluginPrefs = context.getSharedPreferences("gamecenter_sdk_plugin_pre", Context.MODE_PRIVATE);
    return pluginPrefs;
  }

  public static long getDefaultLong(Context context, String key)
  {
    return getDefaultPrefs(context).getLong(key, 0L);
  }

  /**
   * Reads from the plugin file, not the default store. defValue applies only when the flag was
   * never saved.
   */
  public static boolean isLastLogin360Account(Context context, boolean defValue)
  {
    return getPluginBoolean(context, "last_login_360_account", defValue);
  }

  public static void saveDefaultString(Context context, String key, String value)
  {
    SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
    editor.putString(key, value);
    editor.commit();
  }

  /**
   * Like getDefaultLong, missing keys give 0.
   */
  public static int getDefaultInt(Context context, String key)
  {
    return getDefaultPrefs(context).getInt(key, 0);
  }

  public static void saveDefaultLong(Context context, String key, long value)
  {
    SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
    editor.putLong(key, value);
    editor.commit();
  }

  public static void savePluginBoolean(Context context, String key, boolean value)
  {
    SharedPreferences.Editor editor = getPluginPrefs(context).edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  /**
   * Opens another installed package's preference file through a package context created with
   * CONTEXT_IGNORE_SECURITY. MODE_MULTI_PROCESS makes the file reload from disk. Returns null if
   * the package is not installed, and the result is not cached.
   */
  public static SharedPreferences getPackagePrefs(Context context, String packageName, String prefsName)
  {
    try
    {
      Context packageContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
      return packageContext.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
    return null;
  }

  public static void savePluginInt(Context context, String key, int value)
  {
    SharedPreferences.Editor editor = getPluginPrefs(context).edit();
    editor.putInt(key, value);
    editor.commit();
  }

  /**
   * Returns false when the key was never saved.
   */
  public static boolean isPluginFlagSet(Context context, String key)
  {
    return getPluginPrefs(context).getBoolean(key, false);
  }

  /**
   * Pairs with isLastLogin360Account on the plugin file.
   */
  public static void setLastLogin360Account(Context context, boolean value)
  {
    savePluginBoolean(context, "last_login_360_account", value);
  }

  public static void savePluginFloat(Context context, String key, float value)
  {
    SharedPreferences.Editor editor = getPluginPrefs(context).edit();
    editor.putFloat(key, value);
    editor.commit();
  }

  public static boolean getPluginBoolean(Context context, String key, boolean defValue)
  {
    return getPluginPrefs(context).getBoolean(key, defValue);
  }

  public static void savePluginLong(Context context, String key, long value)
  {
    SharedPreferences.Editor editor = getPluginPrefs(context).edit();
    editor.putLong(key, value);
    editor.commit();
  }

  public static int getPluginInt(Context context, String key, int defValue)
  {
    return getPluginPrefs(context).getInt(key, defValue);
  }

  /**
   * Removes each listed key, then commits once after the last, so all removals land together. An
   * empty array commits an unchanged editor, and a null array throws NullPointerException.
   */
  public static void removePluginKeys(Context context, String[] keys)
  {
    SharedPreferences.Editor editor = getPluginPrefs(context).edit();
    int count = keys.length;
    for (int j = 0; ; j++)
    {
      if (j >= count)
      {
        editor.commit();
        return;
      }
      editor.remove(keys[j]);
    }
  }

  /**
   * Not cached: each call looks up the file again by name in private mode.
   */
  private static SharedPreferences getNamedPrefs(Context context, String prefsName)
  {
    return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
  }

  public static void savePluginString(Context context, String key, String value)
  {
    SharedPreferences.Editor editor = getPluginPrefs(context).edit();
    editor.putString(key, value);
    editor.commit();
  }

  public static float getPluginFloatWithDefault(Context context, String key, float defValue)
  {
    return getPluginPrefs(context).getFloat(key, defValue);
  }

  /**
   * defValue is returned when the key is missing from the named file.
   */
  public static String getNamedString(Context context, String key, String defValue, String prefsName)
  {
    return getNamedPrefs(context, prefsName).getString(key, defValue);
  }

  public static boolean getDefaultBoolean(Context context, String key)
  {
    return getDefaultPrefs(context).getBoolean(key, false);
  }

  public static long getNamedLong(Context context, String key, long defValue, String prefsName)
  {
    return getNamedPrefs(context, prefsName).getLong(key, defValue);
  }

  public static void saveDefaultBoolean(Context context, String key, boolean value)
  {
    SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  public static void saveDefaultFloat(Context context, String key, float value)
  {
    SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
    editor.putFloat(key, value);
    editor.commit();
  }

  public static void saveDefaultInt(Context context, String key, int value)
  {
    SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
    editor.putInt(key, value);
    editor.commit();
  }

  /**
   * Empties every key of the named file in one commit.
   */
  public static void clearNamedPrefs(Context context, String prefsName)
  {
    SharedPreferences.Editor editor = getNamedPrefs(context, prefsName).edit();
    editor.clear();
    editor.commit();
  }

  public static void saveNamedString(Context context, String key, String value, String prefsName)
  {
    SharedPreferences.Editor editor = getNamedPrefs(context, prefsName).edit();
    editor.putString(key, value);
    editor.commit();
  }

  public static void saveNamedLong(Context context, String key, long value, String prefsName)
  {
    SharedPreferences.Editor editor = getNamedPrefs(context, prefsName).edit();
    editor.putLong(key, value);
    editor.commit();
  }
}
