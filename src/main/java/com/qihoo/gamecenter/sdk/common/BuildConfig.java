package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;

import java.io.File;

/**
 * Constants shared by the dispatchers and the coin pay launcher.
 */
public class BuildConfig {
	/**
	 * Result of a function that needs login, called without it; %s is the reason.
	 */
	public static final String ERROR_FORMAT = "{\"error_code\":-100, \"error_msg\":\"需要先调用登录接口, %s\"}";

	/**
	 * The app's private files folder, ending in a separator; the coin pay screens load their
	 * resource files below it.
	 */
	public static String getBaseFolder(Activity activity) {
		return activity.getFilesDir().getAbsolutePath() + File.separator;
	}
}
