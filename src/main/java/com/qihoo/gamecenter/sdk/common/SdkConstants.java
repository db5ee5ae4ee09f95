package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.qihoo.gamecenter.debug.QhSdkToggle;

import java.io.File;

/**
 * Start-up checks and settings made by Matrix and the plugin manager.
 */
public class SdkConstants {
	private static final String TAG = "SdkConstants";
	/**
	 * Folder on external storage the single-player build keeps its files in.
	 */
	public static final String SDK_DIR_NAME = ".360gamecentersdk";


	/**
	 * Applies the game's debug flag: it turns on the SDK log (QhSdkToggle.isLog).
	 */
	public static void initDebug(Activity activity, boolean debugMode) {
		QhSdkToggle.getInstance().setDebug(debugMode);
		Log.d(TAG, "initDebug: " + debugMode + " in " + activity.getClass().getName());
	}

	public static void warnNotOnUiThread(String message) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Log.e(TAG, message);
		}
	}

	public static void warnNotInitInApplication(String message) {
		Log.e(TAG, message);
	}

	public static void bindActivity(Activity activity) {
		SdkGlobals.activityContext = activity;
	}

	public static void ensureSdkDirs() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = new File(Environment.getExternalStorageDirectory(), SDK_DIR_NAME);
			if (!dir.isDirectory() && !dir.mkdirs()) {
				Log.w(TAG, "ensureSdkDirs: cannot create " + dir);
			}
		}
	}

	/**
	 * Records that the assets hold no main plugin (info gives the details, may be empty).
	 */
	public static void setMissingPluginInfo(String info) {
		Log.w(TAG, "main plugin missing from assets " + info);
	}

	/**
	 * Whether the host asks plugins to trust every SSL certificate (plugin command 20050). The
	 * host keeps certificate checks on.
	 */
	public static Boolean isPretrustSsl() {
		return Boolean.FALSE;
	}
}
