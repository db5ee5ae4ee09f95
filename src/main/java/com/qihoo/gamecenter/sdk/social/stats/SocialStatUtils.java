/*
 * Reports login-related API failures and timings to stat endpoints, and keeps one-shot login and
 * register timings in the plugin preferences. Each send call starts its own thread. The thread
 * gathers the SDK version, app id, an MD5 of the device mid and the current time in milliseconds,
 * appends them as query parameters to a fixed report URL and fetches it through ServerAgentWrap.
 * Error reports first pass the failing URL through normalizeApiUrl, which shortens it to a
 * URL-encoded API name and decrypts the method out of passport URLs. Each consume method returns
 * the saved value once and then resets it.
 */
package com.qihoo.gamecenter.sdk.social.stats;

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

/**
 * SocialStat使用的一些Utils
 * 
 * 
 */
public class SocialStatUtils {
    private static final java.lang.String TAG = "Plugin.SocialStatUtils";
    private static final String FAILED_REPORT_URL = "http://gc.example/gamecenter/failedreport?";
    private static final String TIMESTAT_URL = "http://gc.example/gamecenter/timestat?";
    private static final String PASSPORT_API_URL = "https://account.example/api.php?";
    private static final String LOGIN_INTF_URL = "http://login.example/intf.php?";

    public static String normalizeApiUrl(String url, boolean isServiceLogin) {
        SdkLogger.logDebug(TAG, "extractApiFromUrl Entry! url = ", url);

        String res = url;
        if (TextUtils.isEmpty(url) && isServiceLogin) {
            res = "zhushouservicelogin";
        } else if (url.startsWith(PASSPORT_API_URL)) {
            String method = extractApiMethod(url);
            // If no method can be extracted, the full passport URL, query included, is kept and
            // then encoded.
            if (!TextUtils.isEmpty(method)) {
                res = LOGIN_INTF_URL + "method=" + method;
                if (isServiceLogin) {
                    res += "&" + "type=zhushouservicelogin";
                }
            }
        } else {
            int qindex = url.indexOf("?");
            // The test is qindex > 0 rather than >= 0, so a URL that starts with "?" is kept
            // whole.
            if (qindex > 0) {
                res = url.substring(0, qindex);
            } else {
                res = url;
            }
        }

        SdkLogger.logDebug(TAG, "extract res = ", res);

        // If encoding throws, res is returned unencoded.
        try {
            res = URLEncoder.encode(res, "UTF-8");
        } catch (Exception e) {
            // Do nothing
        }

        return res;
    }

    /**
     * Reads the value and then resets it, so a second call with no new saveRegisterTimeCost
     * returns 0.
     */
    public static long consumeRegTimeCost(Context context) {
        long cost = SdkPrefs.getPluginLong(context, SdkPrefs.LAST_REG_TIME_COST);
        SdkPrefs.savePluginLong(context, SdkPrefs.LAST_REG_TIME_COST, 0);
        return cost;
    }

    /**
     * Returns null if no type was ever saved, and "" after a previous consume.
     */
    public static String consumeRegType(Context context) {
        String type = SdkPrefs.getPluginString(context, SdkPrefs.LAST_REG_TYPE);
        SdkPrefs.savePluginString(context, SdkPrefs.LAST_REG_TYPE, "");
        return type;
    }

    private static String extractApiMethod(String url) {
        String res = "";
        // 跳过 PASSPORT_API_URL 前缀（长度 32）
        String rp = url.substring(32);
        // rp is empty when the url is only the prefix, which gives "". Otherwise the parad value
        // is URL-decoded and DES-decrypted from Base64 with the PassportUrlBuilder key, and its
        // method parameter is read.
        if (!TextUtils.isEmpty(rp)) {
            String psp = getQueryParam(rp, "parad");
            if (!TextUtils.isEmpty(psp)) {
                psp = Crypto.urlDecode(psp);
                String key = PassportUrlBuilder.getDecryptKey();
                String ps = Crypto.decryptBase64Des(psp, key);
                res = getQueryParam(ps, "method");
            }
        }

        return res;
    }

    private static String getQueryParam(String rp, String key) {
        String res = "";
        // A linear scan returns the value of the first pair whose key matches, or "" if none does.
        // Example: "a=1&method=login" with key method gives "login". "method=" has no value after
        // the split and is skipped, and "k=b=c" yields only "b".
        String[] ps = rp.split("&");
        if (ps != null) {
            for (String p : ps) {
                if (!TextUtils.isEmpty(p)) {
                    String[] pkv = p.split("=");
                    if (pkv != null && pkv.length >= 2) {
                        String k = pkv[0];
                        String v = pkv[1];
                        if (k.equals(key)) {
                            res = v;
                            break;
                        }
                    }
                }
            }
        }

        return res;
    }

    public static void sendApiErrorStat(final Context context, final String errcode, final String url,
            final String content, final boolean isServiceLogin) {
        SdkLogger.logDebug(TAG, "sendApiErrorStat entry! errcode = ", errcode, " url = ", url, " content = ", content);

        // A new thread per report keeps the network call off the caller's thread. Nothing waits
        // for its result beyond the debug log.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String sdkver = SocialUtils.getSdkVersion();
                String appid = DeviceUtils.getAppId(context);
                String m = DeviceUtils.getDeviceIdMid(context);
                String mid = Md5Util.md5String(m);
                long tl = System.currentTimeMillis();
                String api = SocialStatUtils.normalizeApiUrl(url, isServiceLogin);

                String ne = "sdkver=" + sdkver;
                String napp = "appid=" + appid;
                String ner = "errcode=" + errcode;
                String napi = "api=" + api;
                String nmid = "mid=" + mid;
                String nt = "t=" + String.valueOf(tl);

                // Only api is URL-encoded here; sdkver, appid, errcode and mid are appended as
                // given.
                String urls = FAILED_REPORT_URL + ne + "&" + napp + "&" + ner + "&" + napi + "&" + nmid + "&" + nt;
                SdkLogger.logDebug(TAG, "url = ", urls);

                String cc = content;
                // A null content is sent as an empty string, so the parameter map never holds
                // null.
                if (content == null) {
                    cc = "";
                }

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("content", cc);
                String r = ServerAgentWrap.fetchParamsNoKey(context, params, urls);

                SdkLogger.logDebug(TAG, "res = ", r);
            }
        });
        t.start();
    }

    public static void sendTimeCostStat(final Context context, final String api, final long timecost) {
        SdkLogger.logDebug(TAG, "sendTimeCostStat Entry! api = ", api, " timecost = ", timecost);
        // Follows the same thread-per-report pattern as sendApiErrorStat, but api is appended as
        // passed, without normalizeApiUrl, and no content map is sent.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String sdkver = SocialUtils.getSdkVersion();
                String appid = DeviceUtils.getAppId(context);
                String m = DeviceUtils.getDeviceIdMid(context);
                String mid = Md5Util.md5String(m);
                long tl = System.currentTimeMillis();

                String ne = "sdkver=" + sdkver;
                String napp = "appid=" + appid;
                String ntc = "timecost=" + timecost;
                String napi = "api=" + api;
                String nmid = "mid=" + mid;
                String nt = "t=" + String.valueOf(tl);

                String urls = TIMESTAT_URL + ne + "&" + napp + "&" + ntc + "&" + napi + "&" + nmid + "&" + nt;
                SdkLogger.logDebug(TAG, "url = ", urls);

                String r = ServerAgentWrap.fetch(context, urls);

                SdkLogger.logDebug(TAG, "res = ", r);
            }
        });
        t.start();
    }

    /**
     * Overwrites any unconsumed earlier cost, and consumeLoginTimeCost reads it back once.
     */
    public static void saveLoginTimeCost(Context context, long cost) {
        SdkLogger.logDebug(TAG, "saveLoginTimeCost4Stat cost = ", cost);
        SdkPrefs.savePluginLong(context, SdkPrefs.LAST_LOGIN_TIME_COST, cost);
    }

    public static long consumeLoginTimeCost(Context context) {
        long cost = SdkPrefs.getPluginLong(context, SdkPrefs.LAST_LOGIN_TIME_COST);
        SdkPrefs.savePluginLong(context, SdkPrefs.LAST_LOGIN_TIME_COST, 0);
        return cost;
    }

    /**
     * Stores cost and type as a pair under two keys. consumeRegTimeCost and consumeRegType read
     * them back separately.
     */
    public static void saveRegisterTimeCost(Context context, long cost, String type) {
        SdkLogger.logDebug(TAG, "saveRegisterTimeCost4Stat cost = ", cost, " type = ", type);
        SdkPrefs.savePluginLong(context, SdkPrefs.LAST_REG_TIME_COST, cost);
        SdkPrefs.savePluginString(context, SdkPrefs.LAST_REG_TYPE, type);
    }
}
