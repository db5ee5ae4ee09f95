package com.qihoo.gamecenter.sdk.login.session2;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.http.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.net.URLEncoder;
import java.util.HashMap;

public class PluginLoginStats
{
  private static final String TAG = "Plugin.LoginStatUtils";
  private static final String LOGIN_INTF_URL = "http://login.example/intf.php?";
  private static final String PASSPORT_API_URL = "https://passport.example/api.php?";
  private static final String FAILED_REPORT_URL = "http://stats.example/gamecenter/failedreport?";
  private static final String TIMESTAT_URL = "http://stats.example/gamecenter/timestat?";

  public static String extractApi(String paramString, boolean paramBoolean)
  {
    SdkLogger.logDebug("Plugin.LoginStatUtils", new Object[] { "extractApiFromUrl Entry! url = ", paramString });
    if (TextUtils.isEmpty(paramString))
    {
      String str2 = "";
      if (paramBoolean)
        str2 = "zhushouservicelogin";
      paramString = str2;
    }
    else if (paramString.startsWith("https://passport.example/api.php?"))
    {
      String str3 = extractApiMethod(paramString);
      if (!TextUtils.isEmpty(str3))
      {
        paramString = "http://login.example/intf.php?method=" + str3;
        if (paramBoolean)
          paramString = paramString + "&type=zhushouservicelogin";
      }
    }
    else
    {
      int i = paramString.indexOf("?");
      if (i > 0)
        paramString = paramString.substring(0, i);
    }
    SdkLogger.logDebug("Plugin.LoginStatUtils", new Object[] { "extract res = ", paramString });
    try
    {
      String str1 = URLEncoder.encode(paramString, "UTF-8");
      paramString = str1;
    }
    catch (Exception localException)
    {
      // keep the unencoded value
    }
    return paramString;
  }

  public static long getLastRegTimeCost(Context paramContext)
  {
    long l = PluginPrefs.getPluginLong(paramContext, "last_reg_time_cost");
    PluginPrefs.savePluginLong(paramContext, "last_reg_time_cost", 0L);
    return l;
  }

  public static String getLastRegType(Context paramContext)
  {
    String str = PluginPrefs.getPluginString(paramContext, "last_reg_type");
    PluginPrefs.savePluginString(paramContext, "last_reg_type", "");
    return str;
  }

  private static String extractApiMethod(String paramString)
  {
    String str1 = paramString.substring("https://passport.example/api.php?".length());
    if (!TextUtils.isEmpty(str1))
    {
      String str2 = findParamValue(str1, "parad");
      if (!TextUtils.isEmpty(str2))
      {
        String str3 = Crypto.urlDecode(str2);
        return findParamValue(Crypto.decryptBase64Des(str3, PassportUrlBuilder.getDecryptKey()), "method");
      }
    }
    return "";
  }

  private static String findParamValue(String paramString1, String paramString2)
  {
    for (String str : paramString1.split("&"))
    {
      if (!TextUtils.isEmpty(str))
      {
        String[] arrayOfString = str.split("=");
        if ((arrayOfString != null) && (arrayOfString.length >= 2) && (arrayOfString[0].equals(paramString2)))
          return arrayOfString[1];
      }
    }
    return "";
  }

  public static void sendApiErrorStat(final Context paramContext, final String paramString1, final String paramString2, final String paramString3, final boolean paramBoolean)
  {
    SdkLogger.logDebug("Plugin.LoginStatUtils", new Object[] { "sendApiErrorStat entry! errcode = ", paramString1, " url = ", paramString2, " content = ", paramString3 });
    if (TextUtils.isEmpty(paramString2))
      return;
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        String str1 = LoginModuleUtils.getSdkVersion();
        String str2 = DeviceUtils.getAppId(paramContext);
        String str3 = Md5Util.md5String(DeviceUtils.getDeviceIdMid(paramContext));
        long l = System.currentTimeMillis();
        String str4 = PluginLoginStats.extractApi(paramString2, paramBoolean);
        String str5 = "sdkver=" + str1;
        String str6 = "appid=" + str2;
        String str7 = "errcode=" + paramString1;
        String str8 = "api=" + str4;
        String str9 = "mid=" + str3;
        String str10 = "" + String.valueOf(l);
        String str11 = "http://stats.example/gamecenter/failedreport?" + str5 + "&" + str6 + "&" + str7 + "&" + str8 + "&" + str9 + "&" + str10;
        SdkLogger.logDebug("Plugin.LoginStatUtils", new Object[] { "url = ", str11 });
        String str12 = paramString3;
        if (str12 == null)
          str12 = "";
        HashMap<String, String> localHashMap = new HashMap<String, String>();
        localHashMap.put("content", str12);
        String str13 = ServerAgentWrap.fetchParamsNoKey(paramContext, localHashMap, str11);
        SdkLogger.logDebug("Plugin.LoginStatUtils", new Object[] { "res = ", str13 });
      }
    }).start();
  }

  public static void sendTimeCostStat(final Context paramContext, final String paramString, final long paramLong)
  {
    SdkLogger.logDebug("Plugin.LoginStatUtils", new Object[] { "sendTimeCostStat Entry! api = ", paramString, " timecost = ", paramLong });
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        String str1 = LoginModuleUtils.getSdkVersion();
        String str2 = DeviceUtils.getAppId(paramContext);
        String str3 = Md5Util.md5String(DeviceUtils.getDeviceIdMid(paramContext));
        long l = System.currentTimeMillis();
        String str4 = "sdkver=" + str1;
        String str5 = "appid=" + str2;
        String str6 = "timecost=" + paramLong;
        String str7 = "api=" + paramString;
        String str8 = "mid=" + str3;
        String str9 = "" + l;
        String str10 = "http://stats.example/gamecenter/timestat?" + str4 + "&" + str5 + "&" + str6 + "&" + str7 + "&" + str8 + "&" + str9;
        SdkLogger.logDebug("Plugin.LoginStatUtils", new Object[] { "url = ", str10 });
        String str11 = ServerAgentWrap.fetch(paramContext, str10);
        SdkLogger.logDebug("Plugin.LoginStatUtils", new Object[] { "res = ", str11 });
      }
    }).start();
  }

  public static void saveLoginTimeCost(Context paramContext, long paramLong)
  {
    SdkLogger.logDebug("Plugin.LoginStatUtils", new Object[] { "saveLoginTimeCost4Stat cost = ", paramLong });
    PluginPrefs.savePluginLong(paramContext, "last_login_time_cost", paramLong);
  }

  public static long getLastLoginTimeCost(Context paramContext)
  {
    long l = PluginPrefs.getPluginLong(paramContext, "last_login_time_cost");
    PluginPrefs.savePluginLong(paramContext, "last_login_time_cost", 0L);
    return l;
  }

  public static void saveRegisterTimeCost(Context paramContext, long paramLong, String paramString)
  {
    SdkLogger.logDebug("Plugin.LoginStatUtils", new Object[] { "saveRegisterTimeCost4Stat cost = ", paramLong, " type = ", paramString });
    PluginPrefs.savePluginLong(paramContext, "last_reg_time_cost", paramLong);
    PluginPrefs.savePluginString(paramContext, "last_reg_type", paramString);
  }
}
