package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide access to the application context and the push delegate set at
 * Matrix.initInApplication. Calls made before that are dropped (and logged).
 */
public class DebugHelper {
	private static final String TAG = "DebugHelper";

	private static Context context;
	private static PushHelper.PushDelegate delegate;

	public static void initPushDelegate(Context appContext, PushHelper.PushDelegate pushDelegate) {
		context = appContext;
		delegate = pushDelegate;
	}

	public static Context getContext() {
		return context;
	}

	public static Activity getActivity() {
		return delegate == null ? null : delegate.getMainActivity2();
	}

	public static String getCookie() {
		return delegate == null ? null : delegate.getCookie();
	}

	/**
	 * The host SDK runs as itself, not inside a plugin: -1.
	 */
	public static int getPluginId() {
		return -1;
	}

	public static int getPluginVersion() {
		return -1;
	}

	public static void reportEvent(Context ctx, String eventId, Map<String, String> params) {
		if (delegate == null) {
			Log.w(TAG, "event before init: " + eventId);
			return;
		}
		delegate.onEvent(ctx != null ? ctx : context, eventId,
				params == null ? null : new HashMap<String, String>(params));
	}

	/**
	 * Tells the statistics side which account logged in.
	 */
	public static void reportError(String qid) {
		if (delegate != null) {
			delegate.onAccountLogin(qid);
		}
	}

	public static void reportPay(String productName, double price, Map<String, Object> params) {
		if (delegate != null) {
			delegate.onPay(productName, price, params);
		}
	}

	public static void sendCallback(Object callback, String json) {
		if (delegate != null) {
			delegate.returnCpCallback(callback, json);
		}
	}

	public static void sendMessage(int dstPluginId, int command, Map data) {
		if (delegate != null) {
			delegate.sendCommand2(dstPluginId, command, data);
		}
	}
}
