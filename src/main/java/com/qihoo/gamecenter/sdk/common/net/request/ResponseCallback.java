/*
 * Single-method callback receiving a ServerResponse, matching BaseRequest.onResponse.
 */
package com.qihoo.gamecenter.sdk.common.net.request;

public interface ResponseCallback {
	public void onResponse(ServerResponse response);
}
