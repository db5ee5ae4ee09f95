/*
 * Starts the suspend feature for an activity by handing it to the LocalService singleton created
 * with that same activity.
 */
package com.qihoo.gamecenter.sdk.suspend;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.suspend.check.LocalService;

public class QSuspendAgent {

	private static final String TAG = "QSuspendAgent";

	public static void init(final Activity context) {
		SdkLogger.logDebug(TAG,  " come to  init. init Suspend LocalService");
		LocalService.getInstance(context).attachActivity(context);
	}
	
}
