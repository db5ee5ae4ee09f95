/*
 * Keeps a server reply as raw text and as parsed JSON, shows a toast for a non-zero error_code
 * when the task ends, and hands out the reply's "content" object. onTerminated or setResponse fill
 * this state; getResponseContent and getContentString read it.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseTaskTermination implements Termination {
	
	private static final String TAG = "BaseTaskTermination";
	
	/**
	 * Null until a non-empty reply parses; a failed parse leaves any earlier value in place, since
	 * reset is empty here.
	 */
	private JSONObject content = null;
	
	private String networkResult;

	@Override
	public void onTerminated(String result, Context context) {
		reset();
		networkResult = result;
		parseResponse(result);
		checkErrorCode(content, context);
		SdkLogger.logDebug(TAG, "networkResult = ", networkResult);
		SdkLogger.logDebug(TAG, "json = ", content);
	}

	/**
	 * Parses networkResult on demand when content is still null; returns null when there is no
	 * text or no "content" object.
	 */
	public JSONObject getResponseContent() {
        JSONObject jsonData = null;
		if (content != null) {
			jsonData = extractContent(content);
		} else {
			if (!TextUtils.isEmpty(networkResult)) {
				parseResponse(networkResult);
				jsonData = extractContent(content);
			}
		}
		return jsonData;
	}

	private void parseResponse(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                content = new JSONObject(result);
            } catch (Exception e) {
                SdkLogger.logError(TAG, "", e);
            }
        }
	}
	
	public void setResponse(String response) {
		networkResult = response;
		parseResponse(response);
	}
	
	public String getContentString() {
		JSONObject data = null;
		String dataStr = null;
		if (content != null) {
			data = extractContent(content);
			if (data != null) {
				SdkLogger.logDebug(TAG, "network content = ", data);
				dataStr = data.toString();
			}
		}
		return dataStr;
	}
	
	private JSONObject extractContent(JSONObject jsonData) {
		JSONObject data = null;
		try {
			data = jsonData != null ? jsonData.getJSONObject("content") : null;
		} catch (JSONException e) {
			SdkLogger.logError(TAG, "", e);
		}
		return data;
	}
	
	/**
	 * A missing error_code, or a non-zero one without error_msg, throws JSONException, which is
	 * logged, and no toast is shown.
	 */
	public void checkErrorCode(JSONObject json, Context context) {
		if (json != null) {
			try {
				int errorCode = json.getInt("error_code");
				if (errorCode != 0) {
					showError(context, errorCode, json.getString("error_msg"), false);
				}
			} catch (JSONException e) {
				SdkLogger.logError(TAG, "", e);
			}
		}
	}
	
	public void showError(Context context, int errorCode, String errorMsg, boolean isAuthLogin) {
		LoginModuleUtils.showErrorToastByCode(context, errorCode, errorMsg, isAuthLogin);
	}

	public void reset() {
	}
}
