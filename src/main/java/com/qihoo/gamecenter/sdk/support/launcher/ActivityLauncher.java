package com.qihoo.gamecenter.sdk.support.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;

/**
 * Opens a web page in the SDK's container activity (function code 2049, as the plugin host's
 * openWebView does). A screen_orientation the caller put into the intent is kept.
 */
public class ActivityLauncher {

	public static void launch(Context context, Intent intent, String url, String from) {
		launch(context, intent, url, from, null);
	}

	/** onClose gets the container's result when the page is closed. */
	public static void launch(Context context, Intent intent, String url, String from, IDispatcherCallback onClose) {
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		if (intent == null) {
			intent = new Intent();
		}
		if (!intent.hasExtra("screen_orientation")) {
			intent.putExtra("screen_orientation",
					context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		}
		intent.putExtra("function_code", 2049);
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtra("page_url", url);
		intent.putExtra("page_from", from == null ? "" : from);
		LoginModuleUtils.invokeSdkActivity(context, intent, onClose);
	}

	/** url with params added after "?" (or after "&" when it has a query already). */
	public static String appendParams(Activity activity, String url, String params) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(params)) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + params;
	}
}
