package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * A module dispatcher (social, login, pay). startOutSDK opens a code's screen inside
 * ContainerActivity; execute2 runs a code that has no screen and answers through the callback.
 */
public interface HostBridge {
	void startOutSDK(ActivityContainer container, int functionCode, Intent intent);

	void execute2(Context context, int functionCode, Intent intent, IDispatcherCallback callback);
}
