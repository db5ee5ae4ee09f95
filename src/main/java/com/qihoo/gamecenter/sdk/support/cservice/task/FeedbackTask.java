package com.qihoo.gamecenter.sdk.support.cservice.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.crypto.HybridCipher;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.cservice.FeedbackHelper;

import java.util.HashMap;

/**
 * Posts one feedback (params: phone, content) for the signed-in user; the raw reply
 * ({"error_code","content":{"error_code","is_ok"}}) goes to the callback unparsed.
 */
public class FeedbackTask extends HybridCipher {
	private static final String TAG = "FeedbackTask";
	private OkHttpExecuter httpClient;

	public FeedbackTask(Context context, Intent intent) {
		super(context, intent);
		httpClient = new OkHttpExecuter(context);
	}

	@Override
	protected String doInBackground(String... params) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("app_key", DeviceUtils.getAppKey(context));
		map.put("user_id", CurrentUser.getQid());
		map.put("product", String.valueOf(FeedbackHelper.PRODUCT_CODE));
		map.put("phone", params.length > 0 && params[0] != null ? params[0] : "");
		map.put("content", params.length > 1 && params[1] != null ? params[1] : "");
		SdkLogger.logDebug(TAG, "post ", FeedbackHelper.ADD_JSON_URL);
		return httpClient.post(FeedbackHelper.ADD_JSON_URL, map);
	}
}
