/*
 * Fetches the OAuth authorize URL in the background and marks the reply's content with server_code
 * "b".
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.auth.request.LoginUrlBuilder;
import com.qihoo.gamecenter.sdk.login.session.LoginInfo2;

import org.json.JSONObject;

public class GetAccessTokenTask extends NetworkTask {
	
	private String requestUrl;
	private boolean trustAllCertificates;

	public GetAccessTokenTask(Context context, Intent intent, LoginInfo2 loginConfig, boolean trustAllCertificates) {
		super(context, intent);
		// Built once on the constructing thread from the login config and intent.
		requestUrl = LoginUrlBuilder.buildOauthAuthorizeUrl(context, loginConfig, intent);
		this.trustAllCertificates = trustAllCertificates;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = ServerAgentWrap.fetchWithMode(context, requestUrl, 3, false);
		return tagServerCode(result);
	}
	
	/**
	 * A null or non-JSON reply, or one without a "content" object, is logged and returned
	 * unchanged, so the termination can receive text without server_code.
	 */
	private String tagServerCode(String serverRet){
		try{
			JSONObject retJo = new JSONObject(serverRet);
			retJo.getJSONObject("content").put("server_code", "b");
			return retJo.toString();
		}catch(Throwable e){
			SdkLogger.logError("GetAccessTokenTask", "check server ret error! ",e);
		}
		return serverRet;
	}
}
