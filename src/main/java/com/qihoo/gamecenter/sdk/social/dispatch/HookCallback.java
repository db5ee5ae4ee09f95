package com.qihoo.gamecenter.sdk.social.dispatch;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.social.init.SocialInitializer;

/**
 * Wraps the game's callback for a login-module code. A login result (login 257, switch account
 * 258, register 259, QQ login 271) first goes through SocialInitializer, which starts the modules
 * that follow a login and broadcasts the login end; then the game gets the (trimmed) result.
 */
public class HookCallback implements IDispatcherCallback {
	private static final String TAG = "HookCallback";

	private final Object context;
	private final Intent intent;
	private final int functionCode;
	private final IDispatcherCallback userCallback;

	public HookCallback(Object context, Intent intent, int functionCode, IDispatcherCallback userCallback) {
		this.context = context;
		this.intent = intent;
		this.functionCode = functionCode;
		this.userCallback = userCallback;
	}

	@Override
	public void onFinished(String data) {
		SdkLogger.logDebug(TAG, "fc = ", functionCode, " data = ", data);
		String result = data;
		if ((functionCode == 257 || functionCode == 258 || functionCode == 259 || functionCode == 271)
				&& context instanceof Context) {
			result = SocialInitializer.initFromLoginResult((Context) context, data, intent);
		}
		if (userCallback != null) {
			userCallback.onFinished(result);
		}
	}
}
