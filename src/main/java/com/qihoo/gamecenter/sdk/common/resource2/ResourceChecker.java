package com.qihoo.gamecenter.sdk.common.resource2;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.io.InputStream;

/**
 * Whether the SDK's picture pack (the asset ResourceLoader draws from) is in the app, so the
 * SDK's screens can be built.
 */
public class ResourceChecker {
	private static final String TAG = "ResourceChecker";
	private static final String RES_PACK = "360sdk_res/res_816.dat";

	public static boolean isReady(Context context) {
		try {
			InputStream in = context.getAssets().open(RES_PACK);
			in.close();
			return true;
		} catch (Exception e) {
			SdkLogger.logError(TAG, "resource pack missing: " + RES_PACK);
			return false;
		}
	}
}
