/*
 * Opens the personal center and sets it up inside an SDK container activity. launchPersonalCenter
 * sends an intent with function code 2081 through LoginModuleUtils.invokeSdkActivity, with a
 * callback that ignores the result. run, the IntentRunner entry point, receives the container,
 * removes its title bar, fixes the orientation to the one currently in effect, and installs a
 * PersonalCenterControl as the activity's control.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter.IntentRunner;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

public class PersonalCenterLayer implements IntentRunner {

	private static final String LOG_TAG = "PersonalCenterLayer";

	private Activity activity;

	public static void launchPersonalCenter(Context ctx) {
		Intent intent = new Intent();
		intent.putExtra("function_code", 2081);
		intent.putExtra("screen_orientation", false);
		intent.putExtra("is_in_sdk_call", true);
		LoginModuleUtils.invokeSdkActivity(ctx, intent, new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {
			}
		});
	}

	@Override
	public void run(ActivityContainer activityContainer, Intent intent) {
		SdkLogger.logDebug(LOG_TAG, "run Entry!");
		// run requires the container to be an Activity; the cast fails otherwise.
		activity = (Activity) activityContainer;
		// Android accepts window features only before content is set, so these requests come
		// first.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);

		// The orientation is read before SupportUtils fixes it, and the same flag goes to the
		// control.
		boolean islandscape = isLandscape();
		SupportUtils.setOrientation(islandscape, activity);
		try {
			// Any failure here, including the cast to ActivityCallback, is logged, and the
			// activity keeps running without a control.
			final ActivityCallback runningActivityHook = (ActivityCallback) this.activity;
			runningActivityHook.setActivityControl(new PersonalCenterControl(activityContainer, islandscape));
		} catch (Throwable e) {
			SdkLogger.logError(LOG_TAG, "error on set control", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	protected boolean isLandscape() {
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else {
			return false;
		}
	}

}
