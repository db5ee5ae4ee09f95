/*
 * Persists a per-user activation flag through PluginPrefs, storing each boolean under a key made
 * of the prefix followed by the given qid.
 */
package com.qihoo.gamecenter.sdk.login.activationcode;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.PluginPrefs;

public class ActivationCodeHelper {

	private static final String HELPER_TAG = "ActivationCodeHelper";

	private static final String ACTIVATED_KEY_PREFIX = "activated_user_";

	/**
	 * Returns false when no flag was ever saved for this qid, since false is the default passed to
	 * the lookup.
	 */
	public static boolean isUserActivated(Context context, String qid) {
		boolean ret = PluginPrefs.getPluginBoolean(context, ACTIVATED_KEY_PREFIX + qid, false);
		SdkLogger.logDebug(HELPER_TAG, "isUserActivated, qid: ", qid, " activated: ", ret);
		return ret;
	}

	public static void setUserActivated(Context context, String qid, boolean isActivated) {
		SdkLogger.logDebug(HELPER_TAG, "setUserActivated, qid: ", qid, " activated: ", isActivated);
		PluginPrefs.savePluginBoolean(context, ACTIVATED_KEY_PREFIX + qid, isActivated);
	}

}
