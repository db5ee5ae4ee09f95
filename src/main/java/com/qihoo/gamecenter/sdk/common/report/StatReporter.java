package com.qihoo.gamecenter.sdk.common.report;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Page loading and cookie hand-over for the SDK's web pages (WebViewer): the user's cookies are
 * written into the WebView's cookie store before a page is requested.
 */
public class StatReporter {
	private static final String TAG = "WebStatReporter";

	/** "name=value" parts of the cookies last written by syncCookies. */
	private static final List<String> syncedCookies = new ArrayList<String>();

	public static void sendRequest(WebView webView, String url) {
		if (webView != null && !TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Writes each cookie ("name=value") for url with the given expires, path and domain (each
	 * optional). Returns false when there is nothing to write.
	 */
	public static boolean syncCookies(Activity activity, String url, String[] cookies,
			String expires, String path, String domain) {
		if (TextUtils.isEmpty(url) || cookies == null || cookies.length == 0) {
			return false;
		}
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		synchronized (syncedCookies) {
			syncedCookies.clear();
			for (String cookie : cookies) {
				if (TextUtils.isEmpty(cookie)) {
					continue;
				}
				String nameValue = cookie.split(";")[0].trim();
				StringBuilder sb = new StringBuilder(nameValue);
				if (!TextUtils.isEmpty(expires)) {
					sb.append("; expires=").append(expires);
				}
				if (!TextUtils.isEmpty(path)) {
					sb.append("; path=").append(path);
				}
				if (!TextUtils.isEmpty(domain)) {
					sb.append("; domain=").append(domain);
				}
				cm.setCookie(url, sb.toString());
				syncedCookies.add(nameValue);
			}
			if (syncedCookies.isEmpty()) {
				return false;
			}
		}
		cm.flush();
		SdkLogger.logDebug(TAG, "cookies written for ", url);
		return true;
	}

	/**
	 * True once the cookie store returns every cookie syncCookies wrote for url.
	 */
	public static boolean isCookieSynced(String url) {
		String stored = CookieManager.getInstance().getCookie(url);
		if (stored == null) {
			return false;
		}
		synchronized (syncedCookies) {
			for (String nameValue : syncedCookies) {
				if (!stored.contains(nameValue)) {
					return false;
				}
			}
		}
		return true;
	}

	public static void clearCookies(Activity activity) {
		synchronized (syncedCookies) {
			syncedCookies.clear();
		}
		CookieManager.getInstance().removeSessionCookies(null);
	}

	/**
	 * Takes the WebView out of its parent and destroys it.
	 */
	public static void release(WebView webView) {
		if (webView == null) {
			return;
		}
		if (webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
	}
}
