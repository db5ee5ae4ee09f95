/*
 * Connects the SDK to the game-union plugin engine. handleGameUnionUrl recognises plugin links and
 * launches an SDK activity carrying them. callGameUnionPlugin, reached from GameUnionPluginLayer
 * once it has fetched extra parameters, gives the engine the package name and login cookies before
 * transferring the url and data. initHostApi registers host callbacks the plugin uses for logging,
 * web-frame views and HTTP GET/POST through the SDK's HTTP agent. The helpers and the HTTP
 * callbacks catch Throwable, so failures are logged and turn into false or null.
 */
package com.qihoo.gamecenter.sdk.support.gameunion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.HttpAgentImpl;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.ui.GameUnionPluginWebFrameView;
import com.qihoo.gameunionforsdk.TransferEngine;
import com.qihoo.gameunionforsdk.hostapi.HostApiProxy;
import com.qihoo.gameunionforsdk.hostapi.IGameUnionPluginWebView;
import com.qihoo.gameunionforsdk.hostapi.IHostApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GameUnionHelper {
	private static final String TAG = "GameUnionPlugin";

	/**
	 * Returns true only when the url carries the from=dtchajian marker and the launch did not
	 * throw; a null context, an empty url or any other url returns false, leaving the caller to
	 * handle it normally.
	 */
	public static boolean handleGameUnionUrl(Context ctx, String url) {
		SdkLogger.logDebug(TAG, "checkUrlForGameUnionPlugin: ", url);
		if (!TextUtils.isEmpty(url) && null != ctx) {
			try {
				if (url.contains("from=dtchajian")) {
					if (url.contains("pname=#")) {
						// String.replace swaps every occurrence, so "...&pname=#" becomes
						// "...&pname=" followed by the host package name.
						url = url.replace("pname=#", "pname=" + ctx.getPackageName());
					}
					SdkLogger.logDebug(TAG, "url: ", url);

					Intent intent = new Intent();
					intent.putExtra("function_code", 2088);
					intent.putExtra("url", url);
					// Stores true only for a landscape configuration; GameUnionPluginLayer reads
					// this extra, defaulting to true, to set its orientation.
					intent.putExtra("screen_orientation",
							(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
					intent.putExtra("is_in_sdk_call", true);
					// The callback body is empty, so no result from the launched activity reaches
					// this method.
					LoginModuleUtils.invokeSdkActivity(ctx, intent, new IDispatcherCallback() {

						@Override
						public void onFinished(String data) {

						}

					});
					return true;
				}
			} catch (Throwable e) {
				e.printStackTrace();
				SdkLogger.logError(TAG, "checkUrlForGameUnionPlugin error: ", e);
			}
		}
		return false;
	}

	public static void callGameUnionPlugin(Context ctx, String url, String data) {
		try {
			// Parameter map for the engine: @gp is always set, while @qid and @q/@t are added only
			// when their values are present, never as empty strings.
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("@gp", ctx.getPackageName());
			String qidStr = CookieUtils.getNickname();
			if (!TextUtils.isEmpty(qidStr)) {
				maps.put("@qid", qidStr);
			}
			String[] cookies = CookieUtils.getCookies();
			// Both cookies are required together; an array shorter than two or with either of the
			// first two entries empty omits @q and @t.
			if (null != cookies && cookies.length > 1 && !TextUtils.isEmpty(cookies[0]) && !TextUtils.isEmpty(cookies[1])) {
				maps.put("@q", cookies[0]);
				maps.put("@t", cookies[1]);
			}
			
			TransferEngine.intStance(maps);
            TransferEngine.dotransferForSdk(ctx, url, data);
		} catch (Throwable e) {
			e.printStackTrace();
			SdkLogger.logError(TAG, "callGameUnionPlugin error: ", e);
		}
	}

	/**
	 * The ctx argument is not used by the callbacks, which each receive their own context from the
	 * plugin.
	 */
	public static void initHostApi(final Context ctx) {
		HostApiProxy.getInstance().init(new IHostApi() {
			
			@Override
			public void logD(String tag, Object... msgs) {
				SdkLogger.logDebug(tag, msgs);
			}
			
			@Override
			public IGameUnionPluginWebView createGameUnionPluginWebView(Activity activity, WebView webView) {
				return new GameUnionPluginWebFrameView(activity, webView);
			}
			
			@Override
			public String httpPost(Context context, String urlPath, Map<String, String> params) {
				try {
					SdkLogger.logDebug(TAG, "httppost: ", urlPath, " params: ", params);
					// Entries are copied into a new HashMap, so null or empty params result in an
					// empty map being posted rather than null.
					HashMap<String, String> maps = new HashMap<String, String>();
					if (null != params && !params.isEmpty()) {
						Iterator<String> it = params.keySet().iterator();
						while (it.hasNext()) {
							String key = it.next();
							String s = params.get(key);
							maps.put(key, s);
						}
					}
					String res = HttpAgentImpl.getInstance(context).post(maps, urlPath);
					return res;
				} catch (Throwable e) {
					SdkLogger.logError(TAG, urlPath, " http post error: ", e);
				}
				// Any failure, including one thrown inside the agent, yields null to the plugin.
				return null;
			}
			
			@Override
			public String httpGet(Context context, String baseUrl, Map<String, String> params) {
				try {
					SdkLogger.logDebug(TAG, "httpget: ", baseUrl, " params: ", params);
					// Pairs are appended as given, in map iteration order; {a=1, b=2} produces
					// "a=1&b=2&", and the trailing "&" is trimmed below.
					StringBuilder sb = new StringBuilder();
					if (null != params && !params.isEmpty()) {
						Iterator<String> it = params.keySet().iterator();
						while (it.hasNext()) {
							String key = it.next();
							String s = params.get(key);
							sb.append(key).append("=").append(s).append("&");
						}
					}
					String paramsStr = sb.toString();
					if (!TextUtils.isEmpty(paramsStr)) {
						paramsStr = paramsStr.substring(0, paramsStr.length() - 1);
					}
					if (!TextUtils.isEmpty(paramsStr)) {
						if (!baseUrl.endsWith("?")) {
							baseUrl += "?";
						}
					}
					String url = baseUrl + paramsStr;
					SdkLogger.logDebug(TAG, "get url: ", url);
					String res = HttpAgentImpl.getInstance(context).get(url);
					return res;
				} catch (Throwable e) {
					SdkLogger.logError(TAG, baseUrl, " http get error: ", e);
				}
				return null;
			}
		});
	}
}
