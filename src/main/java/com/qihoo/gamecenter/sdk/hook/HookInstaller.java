package com.qihoo.gamecenter.sdk.hook;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.SdkGlobals;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;

/**
 * Hooks the game's activity lifecycle (Matrix.setActivity): the activity in front becomes
 * SdkGlobals.currentActivity, so the SDK's screens open over the page the player sees. Activities
 * named in the plugin config's hook white list are not taken. Installed once per process.
 */
public class HookInstaller {
	private static final String TAG = "HookInstaller";

	private static Application.ActivityLifecycleCallbacks callbacks;

	public static synchronized void installHook(Activity activity) {
		if (callbacks != null || activity == null) {
			return;
		}
		final ArrayList<String> whiteList = ApkPluggingManager.getInstance().getHookWhiteList();
		callbacks = new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity a) {
				if (!whiteList.contains(a.getClass().getName())
						&& !a.getClass().getName().startsWith("com.qihoo.gamecenter.sdk.")) {
					SdkGlobals.currentActivity = a;
				}
			}

			@Override
			public void onActivityDestroyed(Activity a) {
				if (SdkGlobals.currentActivity == a) {
					SdkGlobals.currentActivity = null;
				}
			}

			@Override
			public void onActivityCreated(Activity a, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity a) {
			}

			@Override
			public void onActivityPaused(Activity a) {
			}

			@Override
			public void onActivityStopped(Activity a) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle outState) {
			}
		};
		activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
		SdkLogger.logDebug(TAG, "installed, white list ", whiteList);
	}
}
