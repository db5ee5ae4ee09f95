/*
 * Receives a login report's response body, or null when the request failed.
 */
package com.ws.gc.sdk.one.b;

public interface ResultCallback {
	public void onResult(String content);
}
