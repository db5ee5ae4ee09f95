/*
 * Helpers for login cookies in the shared WebView CookieManager. checkLoginCookieAsync copies the
 * SDK's stored cookies onto a portal-domain URL. It then polls every 200 ms until both Q and T
 * cookies are readable for that URL or the retries run out, and reports the outcome through a
 * callback posted on a Handler. setCookies and setCookiesFromArray write and sync cookies,
 * hasLoginCookies and getCookie read them, and clearAllCookies removes them all.
 */
package com.qihoo.gamecenter.sdk.login.session2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class WebViewHelper {

    private static final String LOG_TAG = "WebViewHelper";

    private static final int MAX_RETRIES = 8;

    /**
     * Appended to each cookie so it covers every path on the portal domain and its subdomains.
     */
    private static final String COOKIE_SUFFIX = "; path=/; domain=.portal.example";

    /**
     * Check whether the login cookies are present for the given url.
     *
     * @param fromUrl URL for cookie query
     * @return whether both the Q and T cookies are found
     */
    public static boolean hasLoginCookies(String fromUrl) {

        SdkLogger.logDebug(LOG_TAG, "The request url: " + fromUrl);

        if (TextUtils.isEmpty(fromUrl)) {
            SdkLogger.logDebug(LOG_TAG, "The url is undefined");
            return false;
        }

        String foundCk = getCookie(fromUrl);

        SdkLogger.logDebug(LOG_TAG, "The Synced Cookie: " + foundCk);

        // Plain substring checks, so any cookie text containing "Q=" and "T=" counts; a null or
        // empty cookie string gives false.
        return !TextUtils.isEmpty(foundCk) && (foundCk.indexOf("Q=") != -1) && (foundCk.indexOf("T=") != -1);
    }

    /**
     * Set cookie.
     *
     * @param context  the application context for manager
     * @param url      url for the cookie
     * @return true if the cookie attach succeeded
     */
    public static boolean setCookies(Context context, String url) {
        // Cookies come from CookieUtils.getCookies(); a null or empty array makes this return
        // false.
        return setCookiesFromArray(context, url, CookieUtils.getCookies());
    }

    /**
     * Set cookie.
     *
     * @param context      the application context for manager
     * @param sharedUrl    url that shared with cookie
     * @param sharedCookie cookie
     */
    public static boolean setCookiesFromArray(Context context, String sharedUrl, String[] sharedCookie) {

        SdkLogger.logDebug(LOG_TAG, "set cookie url: " + sharedUrl + "   cookie: " + Arrays.toString(sharedCookie));

        // Rejects a missing url or an empty array before touching the cookie manager.
        if (TextUtils.isEmpty(sharedUrl) || null == sharedCookie || 1 > sharedCookie.length) {
            SdkLogger.logWarn(LOG_TAG, "The url or cookie is undefined");
            return false;
        }

        // createInstance must come before the getInstance() call on the sync manager further down.
        CookieSyncManager.createInstance(context);

        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.setAcceptCookie(true);

        for (String aSharedCookie : sharedCookie) {
            // Blank entries are skipped; the method still returns true even when every entry is
            // blank.
            if (TextUtils.isEmpty(aSharedCookie)) {
                continue;
            }
            cookieManager.setCookie(sharedUrl, aSharedCookie + COOKIE_SUFFIX);
        }

        // Flushes the written cookies so that later reads see them.
        CookieSyncManager.getInstance().sync();

        SdkLogger.logDebug(LOG_TAG, "Attached Cookie:　" + cookieManager.getCookie(sharedUrl));

        return true;
    }

    public interface ResultCallback {
        void onResult(boolean result);
    }

    private static void notifyResult(final Handler handler, final ResultCallback rc, final boolean result) {
        // Posting means the callback runs on the handler's thread after the current call returns,
        // even for an immediate result; with no handler or callback, nothing is reported.
        if (null != handler && null != rc) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    rc.onResult(result);
                }
            });
        }
    }

    private static void pollCookieWithRetry(final WeakReference<WebView> wView, final String url, final Handler handler, final int cnt, final ResultCallback rc) {
        // Reports false once the WebView has been collected, so polling ends with the WebView's
        // lifetime.
        if (null == wView || null == handler || TextUtils.isEmpty(url)) {
            notifyResult(handler, rc, false);
            return;
        }
        WebView aView = wView.get();
        if (null == aView) {
            notifyResult(handler, rc, false);
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasLoginCookies(url)) {
                    notifyResult(handler, rc, true);
                    return;
                }
                // cnt starts at 0 and each failed check reschedules with cnt+1, so failure is
                // reported on the ninth check, about 1.8 s after the start.
                if (cnt >= MAX_RETRIES) {
                    notifyResult(handler, rc, false);
                    return;
                }
                pollCookieWithRetry(wView, url, handler, cnt + 1, rc);
            }
        }, 200);
    }

    /**
     * 返回 {@link CookieManager} 中该 url 对应的 Cookie。
     */
    public static String getCookie(String url) {
        CookieManager cm = CookieManager.getInstance();
        return cm.getCookie(url);
    }

    public static void clearAllCookies(Context context) {
        SdkLogger.logError(LOG_TAG, "clear all cookies");
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cm = CookieManager.getInstance();

            cm.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception ex) {
            SdkLogger.logError(LOG_TAG, "", ex);
        }
    }

    /**
     * 异步检查登录 Cookie 是否存在。
     */
    public static void checkLoginCookieAsync(final WebView wView, final String url, final ResultCallback rc) {
        // Created on the calling thread, which therefore needs a Looper; every callback runs on
        // that thread.
        final Handler handler = new Handler();
        if (null == wView || TextUtils.isEmpty(url)) {
            notifyResult(handler, rc, false);
            return;
        }

        String preTokenString = CookieUtils.getCookie();
        String userNameString = CookieUtils.getUserName();
        // Without both a stored token and a user name, no cookie is set and false is reported.
        if (TextUtils.isEmpty(preTokenString) || TextUtils.isEmpty(userNameString)) {
            notifyResult(handler, rc, false);
        } else {
            // Only urls containing the portal domain are handled; any other url reports false at
            // once.
            if (url.indexOf("portal.example") < 0) {
                notifyResult(handler, rc, false);
                return;
            }
            setCookies(wView.getContext(), url);
            // A weak reference, so pending polls do not keep the WebView alive.
            pollCookieWithRetry(new WeakReference<>(wView), url, handler, 0, rc);
        }
    }

}
