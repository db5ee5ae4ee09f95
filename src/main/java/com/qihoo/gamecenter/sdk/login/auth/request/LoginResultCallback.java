/*
 * Reports a login outcome as a success flag plus an error message string.
 */
package com.qihoo.gamecenter.sdk.login.auth.request;

public interface LoginResultCallback {

	void onResult(boolean success, String errMsg);
}
