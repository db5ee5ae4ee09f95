/*
 * Performs a one-shot process clean. If SupportConfig allows memory clearing for this activity, it
 * boots a ProcessClearWrapper on the application context. In every case the activity is then
 * finished, so this launcher never shows a screen of its own.
 */
package com.qihoo.gamecenter.sdk.support.launcher;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo360.mobilesafe.clearsdkwrapper.ProcessClearWrapper;

// 打开进程管理界面
public class MemoryClearLauncher implements LoginDasReporter.IntentRunner {

	private static final String TAG = "MemoryClear";

	@Override
	public void run(ActivityContainer actContainer, Intent intent) {
		SdkLogger.logDebug(TAG, "begin memory clear ... ");
		Activity a = (Activity)actContainer;
        if (SupportConfig.shouldShowMemoryClear(a)) {
        	ProcessClearWrapper processClearWrapper = new ProcessClearWrapper(a.getApplicationContext());
    		processClearWrapper.boot();
        }
	    a.finish();
	}
}
