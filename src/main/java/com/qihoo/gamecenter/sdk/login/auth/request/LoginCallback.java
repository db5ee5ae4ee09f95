/*
 * Base result listener for login requests; once markDone has been called, LoginReq.notifyListener
 * no longer calls onResult.
 */
package com.qihoo.gamecenter.sdk.login.auth.request;

import org.json.JSONObject;

public abstract class LoginCallback {
	private boolean done = false;

	public boolean isDone() {
		return done;
	}

	public void markDone() {
		done = true;
	}

	/**
	 * @param jsonData 回调的json数据，错误码为 errno，错误提示为 errmsg
	 */
	public abstract void onResult(JSONObject jsonData);
}
