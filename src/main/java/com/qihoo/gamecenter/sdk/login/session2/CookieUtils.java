/*
 * Static facade over the session state held by CurrentUser. Cookie, account, nickname, token,
 * login type and status flags all pass straight through to CurrentUser, while debugMode and
 * offlineEnabled live only in this class's static fields. saveCookie splits a raw cookie string
 * and hands the pieces to saveCookies, which turns any exception into false. clearAll resets
 * CurrentUser and then blanks the cookie, token, nickname and account. The qid is written to
 * CurrentUser and to plugin preferences, but getQid reads back only the preferences copy.
 */
package com.qihoo.gamecenter.sdk.login.session2;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

/**
 * 登录Cookie工具类
 * 
 */
public final class CookieUtils {
    private final static String TAG = "LoginCookieUtils";

    /**
     * 调试模式
     */
    private static boolean debugMode = false;

    /**
     * 离线支持
     */
    private static boolean offlineEnabled = false;

    /**
     * 保存Cookies
     * 
     * @param cookie
     *            全的cookie字符串
     * @param sep
     *            cookie字段分隔符
     */
    public static boolean saveCookie(String cookie, String sep) {
        // The full cookie string goes to the debug log before it is validated.
        SdkLogger.logDebug(TAG, "saveCookie(String cookie, String separator) --> separator=" + sep + "， Cookie = " + cookie);

        // The separator must occur at least once, so a single cookie is rejected: "a=1" with ";"
        // returns false, while "a=1;b=2" goes on. A null sep makes indexOf throw
        // NullPointerException.
        if (TextUtils.isEmpty(cookie) || cookie.indexOf(sep) == -1) {
            return false;
        }

        // split treats sep as a regular expression, while indexOf above treats it literally, so
        // separators such as "|" or "." behave differently in the two calls. Trailing empty pieces
        // are dropped, so "a=1;b=2;" yields two elements.
        String[] cookies = cookie.split(sep);

        return CookieUtils.saveCookies(cookies);
    }

    /**
     * 设置Cookies
     * 
     * @param cookies
     *            cookies
     */
    public static void setCookie(String cookies) {
        CurrentUser.setCookie(cookies);
    }

    /**
     * 获取Cookies
     */
    public static String getCookie() {
        return CurrentUser.getCookie();

    }

    /**
     * 获取Cookies数组
     * 
     * @return cookies
     */
    public static String[] getCookies() {
        return CurrentUser.getCookieArray();
    }

    public static void setAccount(String account) {
        CurrentUser.setLoginAccount(account);
    }

    public static void setPhone(String phone) {
        CurrentUser.setSecMobile(phone);
    }

    /**
     * 获得登录账户类型
     */
    public static int getLoginType() {
        return CurrentUser.getLoginAccountType();
    }

    /**
     * 获得账号
     */
    public static String getAccount() {
        return CurrentUser.getNickname();
    }

    /**
     * 获取昵称
     */
    public static String getNickname() {
        return CurrentUser.getQid();
    }

    /**
     * debugMode is a plain static of this class, so it is not stored in CurrentUser, is not reset
     * by clearAll, and starts as false on each class load.
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setAutoLogin(boolean autoLogin) {
        CurrentUser.setSupportEnabled(autoLogin);
    }

    public static String getSessionId() {
        return CurrentUser.getSecMobile();
    }

    public static String getUserId() {
        return CurrentUser.getUserMail();
    }

    public static String getLoginAccount() {
        return CurrentUser.getLoginAccount();
    }

    public static String getMail() {
        return CurrentUser.getUserName();
    }

    public static boolean isOfflineEnabled() {
        return offlineEnabled;
    }

    public static boolean isAutoLogin() {
        return CurrentUser.isOffline();
    }

    public static boolean isAccountBound() {
        return CurrentUser.isSupportEnabled();
    }

    /**
     * 设置是否断线
     */
    public static void setOfflineFlag(boolean b) {
        CurrentUser.setOffline(b);
    }

    public static void setMail(String mail) {
        CurrentUser.setUserMail(mail);
    }

    public static void setUserName(String userName) {
        CurrentUser.setUserName(userName);
    }

    public static String getUserName() {
        return CurrentUser.getAccessToken();
    }

    /**
     * 设置调试模式
     */
    public static void setDebugMode(boolean b) {
        debugMode = b;
    }

    public static void setNickname(String nickname) {
        CurrentUser.setNickname(nickname);
    }

    /**
     * 保存Cookies
     * 
     * @param cookies
     *            cookies
     */
    public static boolean saveCookies(String[] cookies) {
        // A false result can mean either that CurrentUser returned false or that it threw, and
        // callers cannot tell which.
        try {
            return CurrentUser.saveCookies(cookies);
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 清除所有的记录
     */
    public static void clearAll() {
        // resetAll runs first, and the explicit setters then leave the cookie as null and the
        // token, nickname and account as empty strings.
        CurrentUser.resetAll();
        CookieUtils.setCookie(null);
        CookieUtils.setToken("");
        CookieUtils.setNickname("");
        CookieUtils.setAccount("");
    }

    public static void saveQid(final Context context, final String qid) {
        CurrentUser.setQid(qid);
        // The same key literal is used by getQid, so the two must stay identical.
        PluginPrefs.savePluginString(context, "gamecenter_sdk_plugin_key_qid", qid);
    }

    public static String getQid(final Context context) {
        // Reads only the persisted preference, so the result does not reflect a later
        // CurrentUser.setQid made without saveQid.
        return PluginPrefs.getPluginString(context, "gamecenter_sdk_plugin_key_qid");
    }

    public static void setToken(String token) {
        CurrentUser.setAccessToken(token);
    }

    public static void setLoginType(int type) {
        CurrentUser.setLoginAccountType(type);
    }

    public static void setOfflineEnabled(boolean offlineEnabled) {
        CookieUtils.offlineEnabled = offlineEnabled;
    }

}
