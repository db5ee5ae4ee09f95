/*
 * Termination base that parses a reply into error_code, error_msg and content, shows a toast for
 * errors, and passes all three to onResponse unless cancel was called first.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CancelableCallback implements Termination {
	
	private static final String TAG = "CancelableCallback";

	private boolean cancelled = false;

	public void cancel() {
		cancelled = true;
	}

	protected boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void onTerminated(String result, Context context) {
		SdkLogger.logDebug(TAG, "result=", result);
		// Once cancelled, the flag is never reset, and any later reply produces neither a toast
		// nor an onResponse call.
		if (!isCancelled()) {
			try {
				if (!TextUtils.isEmpty(result)) {
					JSONObject json = new JSONObject(result);
					int errorCode = json.getInt("error_code");
					String errorMsg = json.optString("error_msg");
					showError(context, errorCode, errorMsg);
					JSONObject content = json.optJSONObject("content");
					onResponse(errorCode, errorMsg, content);
					return;
				}
			} catch (JSONException e) {
				SdkLogger.logError(TAG, "", e);
			}
			// Reached for an empty result or a JSON error such as a missing error_code; errno is 0
			// here, so subclasses must also check the message or the null content.
			onResponse(0, "JSON PARSE ERROR!!!", null);
		}
	}

	/**
	 * 必须实现的处理响应的方法。 在传入的参数中，如果content未解析过，是null。
	 * 
	 * @param errno
	 * @param errmsg
	 * @param content
	 */
	public abstract void onResponse(int errno, String errmsg, JSONObject content);

	protected void showError(Context context, int errorCode, String errorMsg) {
		if (errorCode != 0 && !TextUtils.isEmpty(errorMsg)) {
			LoginModuleUtils.showErrorToastByCode(context, errorCode, errorMsg, false);
		}
	}

}
