/*
 * Delivers an array of strings to the caller in one onResult call.
 */
package com.qihoo.gamecenter.sdk.login.auth.request;

public interface StringArrayCallback {

	public void onResult(String[] strings);
}
