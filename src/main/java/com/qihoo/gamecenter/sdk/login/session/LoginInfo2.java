/*
 * Holds the inputs and results of one login attempt as plain fields with getters and setters;
 * GoLogin reads its type and qt to pick and build a login task. The password field may carry one
 * of two markers, "auto" or "none", which getPassword hides as an empty string and isNoPassword
 * detects. A separate static login type code is shared by all instances and reported by
 * GoLogin.collectDeviceInfo.
 */
package com.qihoo.gamecenter.sdk.login.session;

import android.text.TextUtils;

public class LoginInfo2 {

	private static final String TAG = "Login";
	public static final String PWD_AUTO = "auto";
	public static final String PWD_NONE = "none";
	
	// captcha
	private String captcha; 
	// userName
	private String username;
	// passWord
	private String password;
	private String rawPassword;
	// 系统验证码
	private String systemCaptcha; 
	// 是否为自动登录
	private boolean autoLogin = false;
	/**
	 * Defaults to true, so a new instance asks to keep the password unless setRememberPwd(false)
	 * is called.
	 */
	private boolean rememberPwd = true;
	/**
	 * Matches a LoginType constant. It is 0 (TYPE_NORMAL) unless setType is called, and
	 * dispatchLogin starts no task for that type.
	 */
	private int type = 0;
	private String qt;
	private String token;
	private String strToken;
	// 设备id
	private String deviceId;
	
	private String code;
	
	private String accessToken;
	
	private String userId;
	
	
	/**
	 * Values for setType; dispatchLogin handles only TYPE_THIRD, TYPE_QR, TYPE_PHONE and
	 * TYPE_SPECIAL.
	 */
	public static class LoginType {
		public static final int TYPE_NORMAL = 0;
		public static final int TYPE_QUICK = 1;
		public static final int TYPE_PHONE = 2;
		public static final int TYPE_THIRD = 3;
		public static final int TYPE_QR = 4;
		public static final int TYPE_SPECIAL = 5;
	}
	
	/**
	 * Static, so a change through setLoginTypeCode affects every later collectDeviceInfo call, not
	 * just one login.
	 */
	private static String loginTypeCode = "2";
	
	public static void setLoginTypeCode(String type) {
		loginTypeCode = type;
	}
	
	public static String getLoginTypeCode() {
		return loginTypeCode;
	}
	
	public LoginInfo2() {
		
	}
	
	public void setAutoLogin(boolean autologin) {
		autoLogin = autologin;
	}
	
	public String getCaptcha() {
		return captcha;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public void setQt(String strQT) {
		qt = strQT;
	}
	
	public void setRawPassword(String strPwd) {
		rawPassword = strPwd;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setSystemCaptcha(String systemCaptcha) {
		this.systemCaptcha = systemCaptcha;
	}
	
	/**
	 * Returns "" for the two marker values, the stored string otherwise, and null when no password
	 * was set.
	 */
	public String getPassword() {
		if (!TextUtils.isEmpty(password) && (password.equals(PWD_NONE) || password.equals(PWD_AUTO))) {
		    return "";
		}
		return password;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getStrToken() {
		return strToken;
	}
	
	public String getUsername() {
		return username;
	}
	
	public String getAccessToken() {
		return accessToken;
	}
	
	public String getUserId() {
		return userId;
	}
	
	/**
	 * True only for the "none" marker; "auto" and real passwords give false.
	 */
	public boolean isNoPassword() {
		return (!TextUtils.isEmpty(password)) && (password.equals(PWD_NONE));
	}
	
	public String getSystemCaptcha() {
		return systemCaptcha;
	}
	
	public boolean isAutoLogin() {
		return autoLogin;
	}
	
	public void setRememberPwd(boolean mIsMemoryPwd) {
		rememberPwd = mIsMemoryPwd;
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public String getToken() {
		return token;
	}
	
	public boolean isRememberPwd() {
		return rememberPwd;
	}
	
	public int getType() {
		return type;
	}
	
	public String getQt() {
		return qt;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public String getRawPassword() {
		return rawPassword;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public void setType(int logintype) {
		type = logintype;
	}

	public void setStrToken(String strToken) {
		this.strToken = strToken;
	}
	
}
