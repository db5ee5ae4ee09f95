/*
 * Delivers one string result; SmsCodeFetcher passes the server reply text through it.
 */
package com.qihoo.gamecenter.sdk.login.auth.request;

public interface StringCallback {
	public void onResult(String str);
}
