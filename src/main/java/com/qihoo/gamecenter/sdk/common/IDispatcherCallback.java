package com.qihoo.gamecenter.sdk.common;

/**
 * Receives the result of a dispatched function code, as a JSON string such as
 * {"error_code":0,"error_msg":"..."}.
 */
public interface IDispatcherCallback {
	void onFinished(String data);
}
