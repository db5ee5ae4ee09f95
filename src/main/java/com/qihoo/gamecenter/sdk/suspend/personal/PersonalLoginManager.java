/*
 * Registers and unregisters a broadcast receiver for the login-finished action, so callers should
 * pass the same receiver instance to both. Each method does nothing on a null context or receiver.
 * Each logs any error from the platform call instead of throwing, so unregistering a receiver that
 * was never registered is only logged.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

public class PersonalLoginManager {

	public static final String ACTION_LOGIN_FINISH = "action_login_finish";
	public static final String LOGIN_SUCCESS = "login_success";
	private static final String LOG_TAG = "PersonalLoginManager";

	public static void registerLoginReceiver(Context context, BroadcastReceiver receiver) {
		if (context == null || receiver == null) {
			return;
		}
		try {
			// Only ACTION_LOGIN_FINISH is added to the filter.
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_LOGIN_FINISH);
			// An explicit export flag is passed only when both version checks pass.
			// RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && DeviceUtils.isAndroid13OrAbove()) {
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				// Here the receiver is registered without an export flag.
				context.registerReceiver(receiver, filter);
			}
		} catch (Throwable e) {
			SdkLogger.logError(LOG_TAG, "reg exc: ", e);
		}
	}

	public static void unregisterLoginReceiver(Context context, BroadcastReceiver receiver) {
		if (context == null || receiver == null) {
			return;
		}
		try {
			context.unregisterReceiver(receiver);
		} catch (Throwable e) {
			SdkLogger.logError(LOG_TAG, "unreg exc: ", e);
		}

	}
}
