/*
 * Builds a GET request carrying the package name, app key, MD5-hashed IMEI, an intent extra and
 * the screen orientation, and runs it synchronously in the background.
 */
package com.qihoo.gamecenter.sdk.support.planning2;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.crypto.HybridCipher;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SensitiveInfoStore;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

/**
 * @Description: 从服务器获取相关配置
 */

public class PlanningTask extends HybridCipher {
	public static final String EMPTY = "";

	private static final String TAG = "PlanningTask";
	private static final String HD_URL = "http://api.planning.example/msdk/gethd";
	private Context context;


	private String screenOrientation;
	private OkHttpExecuter requester;
	private String extra;

	/**
	 * Reads the orientation flag, which defaults to portrait, and an extra string from the intent
	 * before any request is made.
	 */
	public PlanningTask(Context con, Intent intent) {
		super(con, intent);
		context = con;
		boolean isLandscape = intent.getBooleanExtra("screen_orientation", false);
		screenOrientation = isLandscape ? "landscape" : "portrait";
		extra = intent.getStringExtra("");
		requester = new OkHttpExecuter(context);
	}

	@Override
	public String doInBackground(String... param) {
		// Values go into a path-style URL, with the extra placed right after the hashed IMEI.
		String finalUrl = HD_URL
				+ "/package_name/"
				+ context.getPackageName()
				+ "/app_key/"
				+ DeviceUtils.getAppKey(context)
				+ "/imei/"
				+ Md5Util.md5String(SensitiveInfoStore.getImei(context))
				+ EMPTY
				+ extra
				+ "/screen_orientations/"
				+ screenOrientation;
		SdkLogger.logDebug(TAG, "url = ", finalUrl);
		// Returns whatever the synchronous GET yields to the HybridCipher task flow.
		return requester.syncGetWithoutKey(finalUrl);
	}
}
