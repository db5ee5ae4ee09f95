/*
 * Two callback types: one runs an Intent on an ActivityContainer, the other handles an Intent with
 * a Context and an IDispatcherCallback.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

public class LoginDasReporter {
	public interface IntentRunner {
		void run(ActivityContainer host, Intent intent);
	}

	public interface IntentHandler {
		void handle(Context context, Intent intent, IDispatcherCallback iDispatcherCallback);
	}
}
