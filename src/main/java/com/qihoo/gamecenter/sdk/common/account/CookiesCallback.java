/*
 * Callback interface that receives an array of cookie strings in one call.
 */
package com.qihoo.gamecenter.sdk.common.account;

public interface CookiesCallback {
    void onCookies(String[] cookies);
}
