package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;

/**
 * The game activity the SDK runs in. currentActivity is set by Matrix.setActivity and cleared by
 * destroy; activityContext is bound once init passed its checks (SdkConstants.bindActivity).
 */
public class SdkGlobals {
	public static Activity currentActivity;
	public static Activity activityContext;
}
