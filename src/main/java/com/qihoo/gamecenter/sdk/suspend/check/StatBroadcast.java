/*
 * Defines the action and extra keys for stat-event broadcasts and wraps sending them and
 * registering a receiver for them. sendStatEvent puts a package name and an event name into a
 * statAction intent, and a receiver registered through registerStatReceiver reads the same two
 * extras.
 */
package com.qihoo.gamecenter.sdk.suspend.check;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public class StatBroadcast {

	public static final String statAction = "360floatsdk.stat.action";
	public static final String pkgNameParam = "360floatsdk.stat.action.param.pkgname";
	public static final String eventParam = "360floatsdk.stat.action.param.event";
	
	public static void registerStatReceiver (final Context context, final BroadcastReceiver broadcast) {
		if (context == null || broadcast == null) return;
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(statAction);
			// From Android 13, a dynamically registered receiver needs an export flag;
			// RECEIVER_EXPORTED lets broadcasts from other apps reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && DeviceUtils.isAndroid13OrAbove()) {
				context.registerReceiver(broadcast, intentFilter, Context.RECEIVER_EXPORTED);
			} else {
				context.registerReceiver(broadcast, intentFilter);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void unregisterStatReceiver (final Context context, final BroadcastReceiver broadcast) {
		if (context == null || broadcast == null) return;
		try
		{
			context.unregisterReceiver(broadcast);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void sendStatEvent (final String pkgname, final String event, final Context context) {
		if (TextUtils.isEmpty(pkgname) || TextUtils.isEmpty(event) || context == null) return;
		// No target package is set, so every receiver registered for statAction gets the
		// broadcast.
		Intent intent = new Intent(statAction);
		intent.putExtra(pkgNameParam, pkgname);
		intent.putExtra(eventParam, event);
		context.sendBroadcast(intent);
	}
}
