/*
 * Sends login-module statistics to a stats server and keeps the timing values they report. Callers
 * save login or register time costs into the plugin preferences through PluginPrefs, and the
 * getLast methods read each value once and then reset it. Both send methods build a query from SDK
 * version, app id, hashed device id and a timestamp, and fetch it on a new thread so the caller
 * does not wait. Replies are only logged. extractApi turns a request URL into the short API label
 * that error reports carry.
 */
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

  public static String extractApi(String url, boolean serviceLogin)
  {
    SdkLogger.logDebug("Plugin.LoginStatUtils", new Object[] { "extractApiFromUrl Entry! url = ", url });
    if (TextUtils.isEmpty(url))
    {
      String api = "";
      if (serviceLogin)
        api = "zhushouservicelogin";
      url = api;
    }
    else if (url.startsWith("https://passport.example/api.php?"))
    {
      String method = extractApiMethod(url);
      // When no method is found, the passport URL is kept whole, query included.
      if (!TextUtils.isEmpty(method))
      {
        url = "http://login.example/intf.php?method=" + method;
        if (serviceLogin)
          url = url + "&type=zhushouservicelogin";
      }
    }
    else
    {
      int queryStart = url.indexOf("?");
      // If the URL has no ? or starts with one, it is kept as is.
      if (queryStart > 0)
        url = url.substring(0, queryStart);
    }
    SdkLogger.logDebug("Plugin.LoginStatUtils", new Object[] { "extract res = ", url });
    try
    {
      url = URLEncoder.encode(url, "UTF-8");
    }
    catch (Exception e)
    {
      // keep the unencoded value
    }
    return url;
  }

  /**
   * Returns the saved register time cost and resets it to 0, so each saved value is read once. A
   * second call returns 0 until saveRegisterTimeCost runs again.
   */
  public static long getLastRegTimeCost(Context context)
  {
    long cost = PluginPrefs.getPluginLong(context, "last_reg_time_cost");
    PluginPrefs.savePluginLong(context, "last_reg_time_cost", 0L);
    return cost;
  }

  /**
   * Read-once like getLastRegTimeCost. Returns null if no type was ever saved, and "" after a
   * previous read.
   */
  public static String getLastRegType(Context context)
  {
    String type = PluginPrefs.getPluginString(context, "last_reg_type");
    PluginPrefs.savePluginString(context, "last_reg_type", "");
    return type;
  }

  /**
   * Takes the text after the passport prefix, URL-decodes its parad value, DES-decrypts it with
   * PassportUrlBuilder's key and looks up method in the result. Returns "" when the query or parad
   * is empty. The caller has already checked the prefix, so the substring stays in range.
   */
  private static String extractApiMethod(String url)
  {
    String query = url.substring("https://passport.example/api.php?".length());
    if (!TextUtils.isEmpty(query))
    {
      String parad = findParamValue(query, "parad");
      if (!TextUtils.isEmpty(parad))
      {
        String decodedParad = Crypto.urlDecode(parad);
        return findParamValue(Crypto.decryptBase64Des(decodedParad, PassportUrlBuilder.getDecryptKey()), "method");
      }
    }
    return "";
  }

  /**
   * Returns the value of the first pair whose name matches, or "" if none does. Pairs are split at
   * every =, so a=b=c yields b, and a= splits into one part and is skipped.
   */
  private static String findParamValue(String query, String name)
  {
    for (String pair : query.split("&"))
    {
      if (!TextUtils.isEmpty(pair))
      {
        String[] keyValue = pair.split("=");
        if ((keyValue != null) && (keyValue.length >= 2) && (keyValue[0].equals(name)))
          return keyValue[1];
      }
    }
    return "";
  }

  /**
   * Reports a failed API call. An empty url skips the report entirely. The parameters are final so
   * the background thread can read them.
   */
  public static void sendApiErrorStat(final Context context, final String errCode, final String url, final String content, final boolean serviceLogin)
  {
    SdkLogger.logDebug("Plugin.LoginStatUtils", new Object[] { "sendApiErrorStat entry! errcode = ", errCode, " url = ", url, " content = ", content });
    if (TextUtils.isEmpty(url))
      return;
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        String sdkVer = LoginModuleUtils.getSdkVersion();
        String appId = DeviceUtils.getAppId(context);
        String mid = Md5Util.md5String(DeviceUtils.getDeviceIdMid(context));
        long now = System.currentTimeMillis();
        String api = PluginLoginStats.extractApi(url, serviceLogin);
        String sdkVerParam = "sdkver=" + sdkVer;
        String appIdParam = "appid=" + appId;
        String errCodeParam = "errcode=" + errCode;
        String apiParam = "api=" + api;
        String midParam = "mid=" + mid;
        String timeParam = "" + String.valueOf(now);
        String reportUrl = "http://stats.example/gamecenter/failedreport?" + sdkVerParam + "&" + appIdParam + "&" + errCodeParam + "&" + apiParam + "&" + midParam + "&" + timeParam;
        SdkLogger.logDebug("Plugin.LoginStatUtils", new Object[] { "url = ", reportUrl });
        // A null content is sent as "" so the parameter map never holds null.
        String body = content;
        if (body == null)
          body = "";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", body);
        // Content travels in the parameter map, not in the query string.
        String res = ServerAgentWrap.fetchParamsNoKey(context, params, reportUrl);
        SdkLogger.logDebug("Plugin.LoginStatUtils", new Object[] { "res = ", res });
      }
    }).start();
  }

  /**
   * Reports how long an API took. Unlike sendApiErrorStat, it has no empty check, and api is sent
   * as given rather than passed through extractApi.
   */
  public static void sendTimeCostStat(final Context context, final String api, final long timeCost)
  {
    SdkLogger.logDebug("Plugin.LoginStatUtils", new Object[] { "sendTimeCostStat Entry! api = ", api, " timecost = ", timeCost });
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        String sdkVer = LoginModuleUtils.getSdkVersion();
        String appId = DeviceUtils.getAppId(context);
        String mid = Md5Util.md5String(DeviceUtils.getDeviceIdMid(context));
        long now = System.currentTimeMillis();
        String sdkVerParam = "sdkver=" + sdkVer;
        String appIdParam = "appid=" + appId;
        String timeCostParam = "timecost=" + timeCost;
        String apiParam = "api=" + api;
        String midParam = "mid=" + mid;
        String timeParam = "" + now;
        String reportUrl = "http://stats.example/gamecenter/timestat?" + sdkVerParam + "&" + appIdParam + "&" + timeCostParam + "&" + apiParam + "&" + midParam + "&" + timeParam;
        SdkLogger.logDebug("Plugin.LoginStatUtils", new Object[] { "url = ", reportUrl });
        String res = ServerAgentWrap.fetch(context, reportUrl);
        SdkLogger.logDebug("Plugin.LoginStatUtils", new Object[] { "res = ", res });
      }
    }).start();
  }

  /**
   * Overwrites any value that getLastLoginTimeCost has not read yet.
   */
  public static void saveLoginTimeCost(Context context, long cost)
  {
    SdkLogger.logDebug("Plugin.LoginStatUtils", new Object[] { "saveLoginTimeCost4Stat cost = ", cost });
    PluginPrefs.savePluginLong(context, "last_login_time_cost", cost);
  }

  /**
   * Returns the stored cost, or 0 if none, and resets it to 0 so it is reported once.
   */
  public static long getLastLoginTimeCost(Context context)
  {
    long cost = PluginPrefs.getPluginLong(context, "last_login_time_cost");
    PluginPrefs.savePluginLong(context, "last_login_time_cost", 0L);
    return cost;
  }

  /**
   * Stores cost and type together. getLastRegTimeCost and getLastRegType then read and clear each
   * one separately.
   */
  public static void saveRegisterTimeCost(Context context, long cost, String type)
  {
    SdkLogger.logDebug("Plugin.LoginStatUtils", new Object[] { "saveRegisterTimeCost4Stat cost = ", cost, " type = ", type });
    PluginPrefs.savePluginLong(context, "last_reg_time_cost", cost);
    PluginPrefs.savePluginString(context, "last_reg_type", type);
  }
}
