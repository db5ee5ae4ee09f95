/*
 * Endpoint URLs for the floating window. Each is a LoginConfig base URL plus a fixed path ending
 * in "?", so query parameters can be appended directly. HOST_URL chooses the sandbox or production
 * host from QhSdkToggle once, when the class loads.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwin.url;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;

public class FloatUrls {

	public static final String FLOAT_OPEN_URL = LoginConfig.BAOHE_URL
			+ "/xgamebox/isFloatOpen?";
	public static final String PROFILE_URL = LoginConfig.GAMEBOX_API_URL
			+ "/user/profileex?";
	public static final String GUIDE_URL = LoginConfig.GAMEBOX_API_URL
			+ "/popup/guide?";
	public static final String BASE_URL = LoginConfig.USER_INFO_URL;

	public static final String HOST_URL = QhSdkToggle.getInstance()
			.isSandBox() ? "http://sandbox.example"
			: "https://api.example";
}
