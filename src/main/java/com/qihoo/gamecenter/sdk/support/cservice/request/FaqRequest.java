package com.qihoo.gamecenter.sdk.support.cservice.request;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.crypto.HybridCipher;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.cservice.FeedbackHelper;

/**
 * Fetches the FAQ list; the raw reply ({"error_code","content":{"error_code","faqs":[..]}}) goes
 * to the callback unparsed.
 */
public class FaqRequest extends HybridCipher {
	private static final String TAG = "FaqRequest";
	private OkHttpExecuter httpClient;

	public FaqRequest(Context context, Intent intent) {
		super(context, intent);
		httpClient = new OkHttpExecuter(context);
	}

	@Override
	protected String doInBackground(String... params) {
		String url = FeedbackHelper.FAQ_JSON_URL + "?app_key=" + DeviceUtils.getAppKey(context);
		SdkLogger.logDebug(TAG, "url = ", url);
		return httpClient.syncGetWithoutKey(url);
	}
}
