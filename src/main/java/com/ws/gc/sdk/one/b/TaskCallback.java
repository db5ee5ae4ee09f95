/*
 * Request outcome callback: onSuccess carries the response text, onError carries nothing.
 */
package com.ws.gc.sdk.one.b;

public interface TaskCallback {
	public void onSuccess(String content);

	public void onError();
}
