package com.qihoo.gamecenter.sdk.suspend.personalinfo;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils.NameValuePair;
import com.qihoo.gamecenter.sdk.suspend.floatwin.url.FloatUrls;
import com.qihoo.gamecenter.sdk.suspend.personalinfo.entity.CouponAdResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the personal-centre data (user info, grid items, benefits, skin) from
 * FloatUrls.PROFILE_URL on a worker thread and hands the parsed result to the callback on the
 * calling thread. stop(true) drops a result still on its way.
 */
public class CouponAdLoader {
	private static final String TAG = "CouponAdLoader";

	private final Context context;
	private final CouponAdCallback callback;
	private volatile boolean stopped = false;

	public CouponAdLoader(Context context, CouponAdCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void load(final String pkgName, final String cookie) {
		stopped = false;
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				final CouponAdResult result = CouponAdResult.parse(fetch(pkgName, cookie));
				handler.post(new Runnable() {
					public void run() {
						if (!stopped && callback != null) {
							callback.onResult(result);
						}
					}
				});
			}
		}).start();
	}

	public void stop(boolean cancel) {
		stopped = cancel;
	}

	private String fetch(String pkgName, String cookie) {
		if (context == null) {
			return null;
		}
		List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
		urlParams.add(new NameValuePair("appid", DeviceUtils.getAppId(context)));
		urlParams.add(new NameValuePair("nonce", LoginModuleUtils.generateUuid()));
		urlParams.add(new NameValuePair("pkg", pkgName == null ? "" : pkgName));
		List<NameValuePair> cryptedParams = new ArrayList<NameValuePair>();
		cryptedParams.add(new NameValuePair("access_token", CookieUtils.getUserName()));
		cryptedParams.add(new NameValuePair("cookie", cookie == null ? "" : cookie));
		cryptedParams.add(new NameValuePair("sdkver", LoginModuleUtils.getSdkBuildNumber()));
		String desKey = LoginModuleUtils.generateShortRandomId();
		String url = LoginModuleUtils.buildFullUrl(FloatUrls.PROFILE_URL, urlParams, cryptedParams, cryptedParams, desKey);
		SdkLogger.logDebug(TAG, "load url = ", url);
		String data = ServerAgentWrap.fetchWithDesKey(context, url, desKey);
		if (data != null) {
			data = LoginModuleUtils.decryptBase64Data(data, desKey);
		}
		return data;
	}
}
