package com.qihoo.gamecenter.sdk.common.resource;

import android.content.Context;
import android.util.Log;

import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

/**
 * Statistics facade of the SDK: every event goes to the statistics SDK (QHStatDo). A null context
 * falls back to the application context StatInitializer recorded.
 */
public class StatReporter {
	private static final String TAG = "StatReporter";

	static Context appContext;

	public static void reportEvent(Context context, String eventId) {
		reportEvent(context, eventId, null);
	}

	public static void reportEvent(Context context, String eventId, HashMap<String, String> params) {
		Log.d(TAG, "event " + eventId + " " + params);
		QHStatDo.event(context != null ? context : appContext, eventId, params);
	}

	/**
	 * An event raised by a push message; pushId is sent along as "push_id".
	 */
	public static void reportPushEvent(Context context, String eventId, int pushId, HashMap<String, String> params) {
		HashMap<String, String> map = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
		map.put("push_id", String.valueOf(pushId));
		reportEvent(context, eventId, map);
	}

	/**
	 * Pairs keys[i] with values[i]; extra keys or values are left out.
	 */
	public static HashMap<String, String> buildParamsMap(String[] keys, String[] values) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keys.length && i < values.length; i++) {
			map.put(keys[i], values[i]);
		}
		return map;
	}

	public static HashMap<String, String> buildSingleParam(String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		return map;
	}

	public static HashMap<String, String> buildReasonParams(String reason) {
		return buildSingleParam("reason", reason);
	}
}
