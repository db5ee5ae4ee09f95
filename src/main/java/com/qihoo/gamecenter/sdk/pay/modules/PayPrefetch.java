/*
 * Runs the shared PrefetchTask for an intent and passes the JSON it returns to
 * PayConfig.parseConfig.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.task.AliPayQuickOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.support.launcher.PrefetchTask;

public class PayPrefetch implements LoginDasReporter.IntentHandler{

	private static final String TAG = "Prefetch";
	
	@Override
	public void handle(Context mContainerAct, Intent intent, IDispatcherCallback callback) {
		SdkLogger.logDebug(TAG, "begin prefetch task... ");
		// AliPayQuickOrderTask state is reset before each prefetch starts.
		AliPayQuickOrderTask.reset(); // 重置
		SdkLogger.logDebug("start_pay_test", "PayPrefetch start:intent="+intent);
		new PrefetchTask().handle(mContainerAct, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String json) {
				PayConfig.parseConfig(json);
			}
		});
	}

}
