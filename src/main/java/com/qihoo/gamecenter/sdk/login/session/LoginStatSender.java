/*
 * Reports a login page view to a statistics URL until one report succeeds. sendStat checks a flag
 * in PluginPrefs. A background thread then builds the query from the app signature, page type,
 * hashed device id, app id and SDK build number, fetches it, and writes the flag only when the
 * JSON reply has status 1.
 */
package com.qihoo.gamecenter.sdk.login.session;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.http.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.PluginPrefs;

import org.json.JSONObject;

/**
 * Sends a login page statistic once; a saved flag marks it as sent.
 *
 */
public class LoginStatSender {
	
	private static final String LOG_TAG = "LoginStatSender";
	
	private static final int STATUS_OK = 1;
	
	private Context context;
	private Intent intent;
	
	private static final String STAT_URL = "http://relation.gamecenter.example/system/login?";
	
	public LoginStatSender(Context ctx, Intent intent) {
		this.context = ctx;
		this.intent = intent;
	}


	public static class PageType {
	    
		public static final String PAGE_TYPE_1 = "1";
		public static final String PAGE_TYPE_2 = "2";
		public static final String PAGE_TYPE_3 = "3";
	}
	
	/**
	 * An empty page type is ignored. The flag is read before the thread starts and written only
	 * after a success, so every call made before a success is recorded starts its own request.
	 */
	public void sendStat(final String pageType) {
		SdkLogger.logDebug(LOG_TAG, "sendStat Entry! from type :  " + pageType);
		if (TextUtils.isEmpty(pageType)) {
			return;
		}
		if (!isStatNeeded()) {
			SdkLogger.logDebug(LOG_TAG, "need not send stat!");
			return;
		}
		new Thread() {
            @Override
            public void run() {
            	String from = "from=" + PassportUrlBuilder.getAppSignature(context);
	            String pt = "pagetype=" + pageType;
	            String mid = "mid=" + Md5Util.md5String(DeviceUtils.getDeviceId(context));
	            String appid = "appid=" + DeviceUtils.getAppId(context);
	            String sdkver = "sdkver=" + LoginModuleUtils.getSdkBuildNumber();
	            String url = STAT_URL + from + "&" + pt + "&" + mid + "&" + appid + "&" + sdkver;
	            SdkLogger.logDebug(LOG_TAG, "stat url: " + url);
	            String res = ServerAgentWrap.fetchWithDesKey(context, url, null);
	            SdkLogger.logDebug(LOG_TAG, "stat res: " + res);
	            // A null or non-JSON reply throws here and is logged, leaving the flag unset so
	            // that a later call retries.
	            try {
					JSONObject json = new JSONObject(res);
					// A missing status reads as -1 and counts as failure.
					if (STATUS_OK == json.optInt("status", -1)) {
						PluginPrefs.saveDefaultString(context, "login_stat_sended", "true");
						SdkLogger.logDebug(LOG_TAG, "send stat ok save flag!");
					}
	            } catch(Exception e) {
	            	SdkLogger.logError(LOG_TAG, "send stat error!", e);
	            }
            }
		}.start();
	}
	
	/**
	 * Any stored value other than "true", including no value, means the stat still needs sending.
	 */
	private boolean isStatNeeded() {
		String val = PluginPrefs.getDefaultString(context, "login_stat_sended");
		return !"true".equals(val);
	}
	
}
