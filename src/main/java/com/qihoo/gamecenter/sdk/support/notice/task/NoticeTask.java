/*
 * Builds the signed notice request and runs it as a blocking GET, returning the raw response text.
 * The constructor reads the app key, device id and channel from DeviceUtils once. doInBackground
 * collects the request fields from the intent, signs them with the device id and appends the
 * result to the notice URL.
 */
package com.qihoo.gamecenter.sdk.support.notice.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.crypto.HybridCipher;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.TreeMap;

public class NoticeTask extends HybridCipher {

	private static final String NOTICE_URL = "https://notice.example/mobile/get_app_notice.json?";
	private static final String TAG = "NoticeTask";

	private OkHttpExecuter httpClient;
	private String appKey;
	private String secret;
	private String channelId;

	public static final String EXTRA_EX_NOTICE_ID = "ex_notice_id";
	public static final String EXTRA_TYPE_ID = "type_id";
	public static final String EXTRA_USER_ID = "user_id";

	public NoticeTask(Context ctx, Intent in) {
		super(ctx, in);
		httpClient = new OkHttpExecuter(ctx);
		appKey = DeviceUtils.getAppKey(context);
		// The device id doubles as the signing secret, and it is also sent in the mid field.
		secret = DeviceUtils.getDeviceIdMid(context);
		channelId = DeviceUtils.getChannel(context);
	}

	@Override
	public String doInBackground(String... strings) {
		// A TreeMap keeps the fields sorted by key, so signParams always sees them in the order
		// app_key, ex_notice_id, mid, t, type_id, user_id.
		TreeMap<String, String> treeMap = new TreeMap<>();
		treeMap.put("app_key", appKey);
		// Extras the caller did not set go in as null values; NoticeManager never sets
		// ex_notice_id.
		treeMap.put(EXTRA_EX_NOTICE_ID, intent.getStringExtra(EXTRA_EX_NOTICE_ID));
		treeMap.put(EXTRA_TYPE_ID, intent.getStringExtra(EXTRA_TYPE_ID));
		treeMap.put(EXTRA_USER_ID, intent.getStringExtra(EXTRA_USER_ID));
		treeMap.put("mid", DeviceUtils.getDeviceIdMid(context));
		// A millisecond timestamp is added to each request's signed fields.
		treeMap.put("t", String.valueOf(System.currentTimeMillis()));
		String query = DeviceUtils.signParams(treeMap, secret);
		String url = NOTICE_URL + query;
		SdkLogger.logDebug(TAG, "url = ", url);
		// Blocks until the response arrives and returns it as the task result.
		return httpClient.syncGetWithoutKey(url);
	}
}
