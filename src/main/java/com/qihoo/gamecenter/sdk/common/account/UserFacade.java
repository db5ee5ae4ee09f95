/*
 * Thin static facade forwarding each call to ApkPluginUser, so the same accountInfo-or-CurrentUser
 * routing applies.
 */
package com.qihoo.gamecenter.sdk.common.account;

import android.text.TextUtils;

public final class UserFacade {
    
    public static void saveCookies(String[] cookies) {
    	ApkPluginUser.saveCookies(cookies);
    }

    public static String[] getCookieArray() {
    	return ApkPluginUser.getCookieArray();
    }

    public static String getQid() {
        return ApkPluginUser.getQid();
    }
    
    /**
     * Logged in only when the cookie, access token and qid are all non-empty. CurrentUser.resetAll
     * sets the token to "" and the qid to null, so after a reset this reads as logged out.
     */
    public static boolean isLoggedIn() {
        String cookies = getCookie();
        String accessToken = getAccessToken();
        String qid = getQid();
        return !TextUtils.isEmpty(cookies) && !TextUtils.isEmpty(accessToken)
                && !TextUtils.isEmpty(qid);
    }

    public static String getAccessToken() {
    	return ApkPluginUser.getAccessToken();
    }

    public static String getCookie() {
    	return ApkPluginUser.getCookie();
    }
    
    public static void saveQid(String qid) {
    	ApkPluginUser.saveQid(qid);
    }
    
}
