/*
 * Logs in with a given cookie: the constructor stores it through CookieUtils, the background step
 * calls the auto-login URL and reshapes the reply, and after delivery the cookies are cleared
 * unless login succeeded.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.auth.request.LoginUrlBuilder;
import com.qihoo.gamecenter.sdk.login.session.LoginInfo2;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.InsdkVersion;

import org.json.JSONObject;

public class LoginByQTTask extends NetworkTask {

	private static final String TAG = "LoginByQTTask";
	/**
	 * Written by convertResult on the background thread and read in onPostExecute after that step
	 * finishes.
	 */
	private boolean loginSucceeded = false;
	private boolean trustAllCertificates = false;

	public LoginByQTTask(Context context, Intent intent, LoginInfo2 loginConfig, String strQT,
			boolean trustAllCertificates) {
		super(context, intent);
		if(null!=strQT){
			SdkLogger.logDebug(TAG, "cookie received");
		}
		this.trustAllCertificates = trustAllCertificates;
		// Stored at construction, even when null, and before startTask runs.
		CookieUtils.setCookie(strQT);
	}

	@Override
	protected String doInBackground(String... params) {
		final String url = LoginUrlBuilder.buildAutoLoginUrl(context,InsdkVersion.getInsdkVersion(intent));
		SdkLogger.logDebug(TAG, "url: " + url);
		String res = ServerAgentWrap.fetchWithMode(context,url, 1, false);
		SdkLogger.logDebug(TAG, "svr ret :" +res);
		SdkLogger.logDebug(TAG, "server ret qt present = ",!TextUtils.isEmpty(CookieUtils.getCookie()));
		return convertResult(res);
	}
	
	/**
	 * errno is read inside content, not at the top level. For {"content":{"errno":0,"data":{...}}}
	 * the result is {"content":{"errno":0,"server_code":"a","user":{...}}}; any exception returns
	 * the reply unchanged.
	 */
	protected String convertResult(String strSvrRet){
		
			try {
				JSONObject retJo = new JSONObject(strSvrRet);
				JSONObject content = retJo.getJSONObject("content");
				content.put("server_code", "a");
				int errno = content.optInt("errno", -1);
				if(errno == 0){
					loginSucceeded = true;
					JSONObject userInfo = content.getJSONObject("data");
					content.remove("data");
					content.put("user", userInfo);
				}
				strSvrRet = retJo.toString();
			} catch (Exception e) {
				SdkLogger.logError(TAG, "convert ret err!",e);
			}
		
		SdkLogger.logDebug(TAG, "convert ret: "+strSvrRet);
		return strSvrRet;
	}

	@Override
	protected void onPostExecute(String result) {
		// super runs first, so the termination sees the result before cookies are cleared.
		super.onPostExecute(result);
		if (!loginSucceeded) {
			// clear only when the qt is invalid.
			CookieUtils.clearAll();
		}
	}
}
