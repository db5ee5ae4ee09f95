/*
 * Routes each account read and write to AccountManager's accountInfo when it is set, and to the
 * static CurrentUser store when it is null. The field is re-read on every call, so consecutive
 * calls can reach different stores if accountInfo changes between them. Cookie strings are split
 * on ";" before saving, and getCookieArray re-parses whatever getCookie returns. broadcastLoginOff
 * sends its logout broadcast only when accountInfo is present.
 */
package com.qihoo.gamecenter.sdk.common.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.sdk.user.AccountManager;

public class ApkPluginUser {
	//帐号
	public static void clearAll() {
		SdkLogger.logDebug("alex", "ApkPluginUser clearAll() ");
		// Only the CurrentUser path is guarded by try/catch. CurrentUser.resetAll clears profile
		// fields but leaves the natively stored cookies and the support/offline flags untouched.
		if(AccountManager.getInstance().accountInfo == null){
			try {
				CurrentUser.resetAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			AccountManager.getInstance().accountInfo.clearAll();
		}
	}

	public static void saveCookieString(String cookieString) {
		// A string with no ";" is dropped without saving, so "Q=abc" alone is ignored while
		// "Q=a;T=b" splits into two entries and is saved.
		if (!TextUtils.isEmpty(cookieString)) {
			if (cookieString.indexOf(COOKIE_SEPARATOR) != -1) {
				String[] cookies = cookieString.split(COOKIE_SEPARATOR);
				saveCookies(cookies);
			}
		}
	}
	public static void saveNickname(String nickname) {
		SdkLogger.logDebug("robin", "ApkPluginUser saveNickname() nickName=" + nickname);
		if(AccountManager.getInstance().accountInfo == null){
			CurrentUser.setNickname(nickname);
		}else{
			AccountManager.getInstance().accountInfo.saveNickname(nickname);
		}
	}

	public static String getNickname() {
		String nickname;
		if(AccountManager.getInstance().accountInfo != null){
			nickname = AccountManager.getInstance().accountInfo.getNickname();
		}else{
			nickname = CurrentUser.getNickname();
		}
		return nickname;
	}
	public static void saveUsername(String username) {
		SdkLogger.logDebug("robin", "ApkPluginUser saveUsername() username=" + username);
		if(AccountManager.getInstance().accountInfo== null){
			CurrentUser.setUserName(username);
		}else{
			AccountManager.getInstance().accountInfo.saveUsername(username);
		}
	}

	public static String getUsername() {
		String username;
		if(AccountManager.getInstance().accountInfo != null){
			username = AccountManager.getInstance().accountInfo.getUsername();
		}else{
			username =  CurrentUser.getUserName();
		}
		return username;
	}

	/**
	 * The token, cookie and qid getters all pick their source using the same null test on
	 * accountInfo as the setters.
	 */
	public static String getAccessToken() {
		String token;
		if(AccountManager.getInstance().accountInfo == null){
			token = CurrentUser.getAccessToken();
		}else{
			token = AccountManager.getInstance().accountInfo.getAccessToken();
		}
		return token;
	}


	public static String getCookie() {
		String cookie;
		if(AccountManager.getInstance().accountInfo == null){
			cookie = CurrentUser.getCookie();
		}else{
			cookie = AccountManager.getInstance().accountInfo.getCookie();
		}
		return cookie;
	}
	public static void saveQid(String qid) {
		SdkLogger.logDebug("alex", "ApkPluginUser saveQid() qid=" + qid);
		if(AccountManager.getInstance().accountInfo== null){
			CurrentUser.setQid(qid);
		}else{
			AccountManager.getInstance().accountInfo.saveQid(qid);
		}
	}

	public static void setCookie(String cookieString) {
		if(AccountManager.getInstance().accountInfo== null){
			CurrentUser.setCookie(cookieString);
		}else{
			AccountManager.getInstance().accountInfo.setCookie(cookieString);
		}
	}

	/**
	 * The cookie is always parsed with CurrentUser's splitter, even when it came from accountInfo.
	 * It returns null for an empty cookie; otherwise one trailing ";" is removed before splitting.
	 */
	public static String[] getCookieArray() {
		return CurrentUser.parseRemoteCookies(getCookie());
	}

	public static String getQid() {
		String qid;
		if(AccountManager.getInstance().accountInfo == null){
			qid = CurrentUser.getQid();
		}else{
			qid = AccountManager.getInstance().accountInfo.getQid();
		}
		return qid;
	}

	public static void setAccessToken(String token) {
		SdkLogger.logDebug("alex", "ApkPluginUser savetoken()");
		if(AccountManager.getInstance().accountInfo == null){
			CurrentUser.setAccessToken(token);
		}else{
			AccountManager.getInstance().accountInfo.setAccessToken(token);
		}

	}

	public static void saveCookies(String[] cookies) {
		SdkLogger.logDebug("alex", "ApkPluginUser saveCookies() "+AccountManager.getInstance().accountInfo);
		if(AccountManager.getInstance().accountInfo== null){
			CurrentUser.saveCookies(cookies);
		}else{
			AccountManager.getInstance().accountInfo.saveCookies(cookies);
		}
	}
	/**
	 * These constants are declared after the methods that use them; static final String constants
	 * are compile-time values, so the order has no effect.
	 */
	private static final String COOKIE_SEPARATOR = ";";
    private static final String LOGIN_OFF_ACTION  = "360sdk_plugin_action_login_off_tag";
    private static final String EXTRA_LOGIN_OFF_FROM = "login_off_from";

    /**
     * 广播退出
     * */
	public static void broadcastLoginOff(Context context){
    	if(context == null) return;

		// With no accountInfo, no broadcast goes out, even if CurrentUser still holds a session.
		if(AccountManager.getInstance().accountInfo==null)return;

        // Receivers must register for exactly this action string and read the integer extra under
        // login_off_from.
        Intent intent = new Intent(LOGIN_OFF_ACTION);
        intent.putExtra(EXTRA_LOGIN_OFF_FROM, 1);
        context.sendBroadcast(intent);
        SdkLogger.logDebug("logout_from_apk", "开始发送退出登录广播");
    }
}
