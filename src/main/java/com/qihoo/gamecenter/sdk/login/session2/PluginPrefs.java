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

  public static void clearCurrentUser(Context paramContext)
  {
    SharedPreferences.Editor localEditor = getDefaultPrefs(paramContext).edit();
    localEditor.remove("qihoo_login_service_curruser_en");
    localEditor.remove("qihoo_login_service_curruser");
    localEditor.commit();
  }

  public static String getCurrentUser(Context paramContext)
  {
    String str1 = getDefaultPrefs(paramContext).getString("qihoo_login_service_curruser", null);
    if (!TextUtils.isEmpty(str1))
    {
      // move a plain-text value over to the encrypted key
      saveCurrentUser(paramContext, str1);
      SharedPreferences.Editor localEditor = getDefaultPrefs(paramContext).edit();
      localEditor.remove("qihoo_login_service_curruser");
      localEditor.commit();
    }
    else
    {
      str1 = getDefaultPrefs(paramContext).getString("qihoo_login_service_curruser_en", null);
      if (!TextUtils.isEmpty(str1))
        str1 = LoginModuleUtils.decryptDataWithKey(str1, STORE_KEY);
    }
    return str1;
  }

  public static String getMemoryPassword(Context paramContext)
  {
    return getDefaultPrefs(paramContext).getString("memory_password_key", null);
  }

  public static float getPluginFloat(Context paramContext, String paramString)
  {
    return getDefaultPrefs(paramContext).getFloat(paramString, 0.0F);
  }

  private static SharedPreferences getDefaultPrefs(Context paramContext)
  {
    if (defaultPrefs == null)
      defaultPrefs = PreferenceManager.getDefaultSharedPreferences(paramContext);
    return defaultPrefs;
  }

  public static boolean isUserExperienceEnabled(Context paramContext)
  {
    return getDefaultPrefs(paramContext).getBoolean("user_experience_key", true);
  }

  public static String getMemoryUsername(Context paramContext)
  {
    String str1 = getDefaultPrefs(paramContext).getString("memory_username_key", null);
    if (!TextUtils.isEmpty(str1))
    {
      // move a plain-text value over to the encrypted key
      saveMemoryUsername(paramContext, str1);
      SharedPreferences.Editor localEditor = getDefaultPrefs(paramContext).edit();
      localEditor.remove("memory_username_key");
      localEditor.commit();
    }
    else
    {
      str1 = getDefaultPrefs(paramContext).getString("memory_username_en", null);
      if (!TextUtils.isEmpty(str1))
        str1 = LoginModuleUtils.decryptDataWithKey(str1, STORE_KEY);
    }
    return str1;
  }

  public static long getPluginLong(Context paramContext, String paramString)
  {
    return getPluginPrefs(paramContext).getLong(paramString, 0L);
  }

  public static String getPluginString(Context paramContext, String paramString)
  {
    return getPluginPrefs(paramContext).getString(paramString, null);
  }

  public static String getDefaultString(Context paramContext, String paramString)
  {
    return getDefaultPrefs(paramContext).getString(paramString, "");
  }

  public static void saveCurrentUser(Context paramContext, String paramString)
  {
    SharedPreferences.Editor localEditor = getDefaultPrefs(paramContext).edit();
    localEditor.putString("qihoo_login_service_curruser_en", LoginModuleUtils.decryptDesString(paramString, STORE_KEY));
    localEditor.commit();
  }

  public static void saveMemoryPassword(Context paramContext, String paramString)
  {
    SharedPreferences.Editor localEditor = getDefaultPrefs(paramContext).edit();
    localEditor.putString("memory_password_key", paramString);
    localEditor.commit();
  }

  public static void saveMemoryUsername(Context paramContext, String paramString)
  {
    SharedPreferences.Editor localEditor = getDefaultPrefs(paramContext).edit();
    localEditor.putString("memory_username_en", LoginModuleUtils.decryptDesString(paramString, STORE_KEY));
    localEditor.commit();
  }

  public static void saveUserExperience(Context paramContext, boolean paramBoolean)
  {
    SharedPreferences.Editor localEditor = getDefaultPrefs(paramContext).edit();
    localEditor.putBoolean("user_experience_key", paramBoolean);
    localEditor.commit();
  }

  private static SharedPreferences getPluginPrefs(Context paramContext)
  {
    if (pluginPrefs == null)
      pluginPrefs = paramContext.getSharedPreferences("gamecenter_sdk_plugin_pre", Context.MODE_PRIVATE);
    return pluginPrefs;
  }

  public static long getDefaultLong(Context paramContext, String paramString)
  {
    return getDefaultPrefs(paramContext).getLong(paramString, 0L);
  }

  public static boolean isLastLogin360Account(Context paramContext, boolean paramBoolean)
  {
    return getPluginBoolean(paramContext, "last_login_360_account", paramBoolean);
  }

  public static void saveDefaultString(Context paramContext, String paramString1, String paramString2)
  {
    SharedPreferences.Editor localEditor = getDefaultPrefs(paramContext).edit();
    localEditor.putString(paramString1, paramString2);
    localEditor.commit();
  }

  public static int getDefaultInt(Context paramContext, String paramString)
  {
    return getDefaultPrefs(paramContext).getInt(paramString, 0);
  }

  public static void saveDefaultLong(Context paramContext, String paramString, long paramLong)
  {
    SharedPreferences.Editor localEditor = getDefaultPrefs(paramContext).edit();
    localEditor.putLong(paramString, paramLong);
    localEditor.commit();
  }

  public static void savePluginBoolean(Context paramContext, String paramString, boolean paramBoolean)
  {
    SharedPreferences.Editor localEditor = getPluginPrefs(paramContext).edit();
    localEditor.putBoolean(paramString, paramBoolean);
    localEditor.commit();
  }

  public static SharedPreferences getPackagePrefs(Context paramContext, String paramString1, String paramString2)
  {
    try
    {
      Context localContext = paramContext.createPackageContext(paramString1, Context.CONTEXT_IGNORE_SECURITY);
      SharedPreferences localSharedPreferences = localContext.getSharedPreferences(paramString2, Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE | Context.MODE_MULTI_PROCESS);
      return localSharedPreferences;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
    }
    return null;
  }

  public static void savePluginInt(Context paramContext, String paramString, int paramInt)
  {
    SharedPreferences.Editor localEditor = getPluginPrefs(paramContext).edit();
    localEditor.putInt(paramString, paramInt);
    localEditor.commit();
  }

  public static boolean isPluginFlagSet(Context paramContext, String paramString)
  {
    return getPluginPrefs(paramContext).getBoolean(paramString, false);
  }

  public static void setLastLogin360Account(Context paramContext, boolean paramBoolean)
  {
    savePluginBoolean(paramContext, "last_login_360_account", paramBoolean);
  }

  public static void savePluginFloat(Context paramContext, String paramString, float paramFloat)
  {
    SharedPreferences.Editor localEditor = getPluginPrefs(paramContext).edit();
    localEditor.putFloat(paramString, paramFloat);
    localEditor.commit();
  }

  public static boolean getPluginBoolean(Context paramContext, String paramString, boolean paramBoolean)
  {
    return getPluginPrefs(paramContext).getBoolean(paramString, paramBoolean);
  }

  public static void savePluginLong(Context paramContext, String paramString, long paramLong)
  {
    SharedPreferences.Editor localEditor = getPluginPrefs(paramContext).edit();
    localEditor.putLong(paramString, paramLong);
    localEditor.commit();
  }

  public static int getPluginInt(Context paramContext, String paramString, int paramInt)
  {
    return getPluginPrefs(paramContext).getInt(paramString, paramInt);
  }

  public static void removePluginKeys(Context paramContext, String[] paramArrayOfString)
  {
    SharedPreferences.Editor localEditor = getPluginPrefs(paramContext).edit();
    int i = paramArrayOfString.length;
    for (int j = 0; ; j++)
    {
      if (j >= i)
      {
        localEditor.commit();
        return;
      }
      localEditor.remove(paramArrayOfString[j]);
    }
  }

  private static SharedPreferences getNamedPrefs(Context paramContext, String paramString)
  {
    return paramContext.getSharedPreferences(paramString, Context.MODE_PRIVATE);
  }

  public static void savePluginString(Context paramContext, String paramString1, String paramString2)
  {
    SharedPreferences.Editor localEditor = getPluginPrefs(paramContext).edit();
    localEditor.putString(paramString1, paramString2);
    localEditor.commit();
  }

  public static float getPluginFloatWithDefault(Context paramContext, String paramString, float paramFloat)
  {
    return getPluginPrefs(paramContext).getFloat(paramString, paramFloat);
  }

  public static String getNamedString(Context paramContext, String paramString1, String paramString2, String paramString3)
  {
    return getNamedPrefs(paramContext, paramString3).getString(paramString1, paramString2);
  }

  public static boolean getDefaultBoolean(Context paramContext, String paramString)
  {
    return getDefaultPrefs(paramContext).getBoolean(paramString, false);
  }

  public static long getNamedLong(Context paramContext, String paramString1, long paramLong, String paramString2)
  {
    return getNamedPrefs(paramContext, paramString2).getLong(paramString1, paramLong);
  }

  public static void saveDefaultBoolean(Context paramContext, String paramString, boolean paramBoolean)
  {
    SharedPreferences.Editor localEditor = getDefaultPrefs(paramContext).edit();
    localEditor.putBoolean(paramString, paramBoolean);
    localEditor.commit();
  }

  public static void saveDefaultFloat(Context paramContext, String paramString, float paramFloat)
  {
    SharedPreferences.Editor localEditor = getDefaultPrefs(paramContext).edit();
    localEditor.putFloat(paramString, paramFloat);
    localEditor.commit();
  }

  public static void saveDefaultInt(Context paramContext, String paramString, int paramInt)
  {
    SharedPreferences.Editor localEditor = getDefaultPrefs(paramContext).edit();
    localEditor.putInt(paramString, paramInt);
    localEditor.commit();
  }

  public static void clearNamedPrefs(Context paramContext, String paramString)
  {
    SharedPreferences.Editor localEditor = getNamedPrefs(paramContext, paramString).edit();
    localEditor.clear();
    localEditor.commit();
  }

  public static void saveNamedString(Context paramContext, String paramString1, String paramString2, String paramString3)
  {
    SharedPreferences.Editor localEditor = getNamedPrefs(paramContext, paramString3).edit();
    localEditor.putString(paramString1, paramString2);
    localEditor.commit();
  }

  public static void saveNamedLong(Context paramContext, String paramString1, long paramLong, String paramString2)
  {
    SharedPreferences.Editor localEditor = getNamedPrefs(paramContext, paramString2).edit();
    localEditor.putLong(paramString1, paramLong);
    localEditor.commit();
  }
}
