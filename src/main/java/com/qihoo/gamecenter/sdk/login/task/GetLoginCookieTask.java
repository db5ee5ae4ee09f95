/*
 * Requests the login URL in the background, checks the reply with LoginModuleUtils, and returns it
 * with content.server_code set to "a"; when that marking fails, it returns an error JSON instead.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.auth.request.LoginUrlBuilder;
import com.qihoo.gamecenter.sdk.login.session.LoginInfo2;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.ResponseHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLoginCookieTask extends NetworkTask {
	private static final String TAG = "Plugin.GetLoginCookieTask";
	private LoginInfo2 loginConfig;
	private boolean trustAllCertificates;

	public GetLoginCookieTask(Context context, Intent intent, LoginInfo2 loginConfig1, boolean trustAllCertificates) {
		super(context, intent);
		loginConfig = loginConfig1;
		this.trustAllCertificates = trustAllCertificates;
	}

	@Override
	protected String doInBackground(String... params) {
		// Unlike GetAccessTokenTask, the URL is built here on the background thread at run time.
		final String urlStr = LoginUrlBuilder.buildLoginUrl(context, loginConfig, intent);
		SdkLogger.logDebug(TAG, "url = " + urlStr);
			String res = ServerAgentWrap.fetchWithMode(context, urlStr, 1, false);
			SdkLogger.logDebug(TAG, "res = " + res);
			ResponseHolder holder = LoginModuleUtils.checkUserCenterResult(TAG, context, res, urlStr);

			try{
				 // Any failure here, including a null json or a missing content object, sends the
				 // reply through buildFailureResult.
				 holder.json.getJSONObject("content").put("server_code", "a");
			}catch(Throwable e){
				return buildFailureResult(holder.json);
			}
          
			return holder.getText();
	}
	/**
	 * Sets errmsg to inner_errmsg when that is non-empty, else to the fixed default, and keeps
	 * errno, writing the string "-1" when it is empty. A null input gets a new object with the
	 * default message and the int -1, so errno's type differs between the branches.
	 */
	private String buildFailureResult(JSONObject jobj){
	     String ret = "地址解析失败，请关闭对话框或退出重试";
	     if(null!=jobj){
	    	    String innerMsg;
				try {
					innerMsg = JsonUtils.optString(jobj, "inner_errmsg");
					if(!TextUtils.isEmpty(innerMsg)){
						ret = innerMsg;
					}
					jobj.put("errmsg", ret);
					String retCode = JsonUtils.optString(jobj, "errno");
					jobj.put("errno", TextUtils.isEmpty(retCode)?"-1":retCode);
				} catch (JSONException e) {
					SdkLogger.logError(TAG, "notifyLoginFail error!",e);
				}  
	     }else{
	    	 jobj = new JSONObject();
		     try { 
				jobj.put("errmsg", "地址解析失败，请关闭对话框或退出重试");
				jobj.put("errno", -1);
			} catch (JSONException e) {
				SdkLogger.logError(TAG, "notifyLoginFail error!",e);
			}
	     }
	     return jobj.toString();
	}
}
