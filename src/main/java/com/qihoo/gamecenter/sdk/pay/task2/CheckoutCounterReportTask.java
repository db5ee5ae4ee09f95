/*
 * Posts a report carrying the app key, the access token and a signature over the app key, access
 * token and user id. doInBackground signs a separate sorted map and sends only the resulting sign
 * as health_sign, so user_id itself is not among the posted fields.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.crypto.HybridCipher;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;

import java.util.HashMap;
import java.util.TreeMap;

public class CheckoutCounterReportTask extends HybridCipher{
	private static final String TAG = "CheckoutCounterReportTask";
	/**
	 * Chosen once when the class loads, so switching the sandbox toggle afterwards does not change
	 * this endpoint.
	 */
	private static final String REPORT_URL = QhSdkToggle.getInstance().isSandBox() ? "https://relation.test.gamebox.360.cn/9/ucenter/bulletin" : "https://relation.gamebox.360.cn/9/ucenter/bulletin";
	private Context context;
	private OkHttpExecuter http;
	public CheckoutCounterReportTask(Context ctx) {
		super(ctx, null);
		this.context = ctx;
		this.http = new OkHttpExecuter(ctx);
	}

	@Override
	protected String doInBackground(String... args) {
		HashMap<String, String> params = new HashMap<String, String>();
		String appKey = DeviceUtils.getAppKey(context);
		String accessToken = CookieUtils.getUserName();
		// The value signed as user_id comes from getNickname.
		String user_id = CookieUtils.getNickname();
		SdkLogger.logDebug("", TAG, "URL = " + REPORT_URL);
		SdkLogger.logDebug("", TAG, "appKey = " + appKey);
		SdkLogger.logDebug("", TAG, "user_id = " + user_id);
		params.put("appkey", appKey);
		params.put("access_token", accessToken);
		
		TreeMap<String,String> health = new TreeMap<String, String>();
		health.put("app_key", appKey);
		health.put("access_token", accessToken);
		health.put("user_id", user_id);
		// 签名结果写入 health 的 "sign" 字段
		DeviceUtils.signParams(health, DeviceUtils.getDeviceIdMid(context));
		String health_sign = health.get("sign");
		SdkLogger.logDebug("", TAG, "health_sign = " + health_sign);
		
		params.put("health_sign", health_sign);
		return http.post(REPORT_URL, params);
	}


}
