/*
 * Requests a captcha from the passport service with a signed query for method UserIntf.getCaptcha.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.http.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.HashMap;

public class GetVerifyTask extends NetworkTask {

	private static final String TAG = "Plugin.GetVerifyTask";
	private String captchaUrl = null;

	public GetVerifyTask(Context context, Intent intent) {
		super(context, intent);
		HashMap<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("method", "UserIntf.getCaptcha");
		int platform = DeviceUtils.getFromCode(context);
		// The query is built once in the constructor, using the platform code from
		// DeviceUtils.getFromCode.
		captchaUrl =PassportUrlBuilder.buildSignedQuery(extraParams, platform);
		SdkLogger.logDebug(TAG, "url = " + captchaUrl);
	}

	@Override
	public String doInBackground(String... args) {
		// With no URL, no request is made and null reaches the termination.
		if (TextUtils.isEmpty(captchaUrl)) {
			return null;
		}
		
		// Fetched with fetchWithTrust and false; the reply is passed on unparsed.
		String result = ServerAgentWrap.fetchWithTrust(context, captchaUrl,
				 false);
		return result;
	}
}
