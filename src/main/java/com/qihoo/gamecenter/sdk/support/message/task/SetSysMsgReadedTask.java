/*
 * Marks system messages as read on the server with a signed GET built from a user id and a message
 * id string. It parses the reply's content into a ReadedResult that holds only a code and a
 * message.
 */
package com.qihoo.gamecenter.sdk.support.message.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class SetSysMsgReadedTask extends HttpAsyncTask<SetSysMsgReadedTask.ReadedResult> {
	private static final String URL = "http://msg.sdk.example/msg/mark.json?";
	private static final String TAG52 = "SetSysMsgReaded2SvrTask";
	
	/**
	 * An inner, non-static class, so it can only be created through an instance of this task, as
	 * parseResponse does.
	 */
	public class ReadedResult {
		public static final int SUCCESS = 0;
		
		private int errorCode = -1;
		private String errorMsg;

		public String getErrorMsg() {
			return errorMsg;
		}
		
		public int getErrorCode() {
			return errorCode;
		}
	}

	@Override
	protected ReadedResult parseResponse(JSONObject response) {
		if(response != null) {
			ReadedResult ret = new ReadedResult();
			ret.errorCode = response.optInt("error_code", -1);
			ret.errorMsg = response.optString("error");
			
			return ret;
		}
		
		return null;
	}

	@Override
	protected Map<String, String> getPostParams(Context context, String... params) {
		return null;
	}

	@Override
	protected String getPostUrl() {
		return null;
	}

	/**
	 * Both the user id (param 0) and the message ids (param 1) are required; if either is empty
	 * the URL is null and the base class reports -1 without sending.
	 */
	@Override
	protected String buildUrl(Context context, String... params) {
		String userId = getParam(0, params);
		String msgIds = getParam(1, params);
		if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(msgIds)) return null;
		
		//TreeMap是已经排好序的map。
		TreeMap<String, String> sortedMaps = new TreeMap<String, String>();
		// Sorted key order is app_key, msg_ids, user_id.
		sortedMaps.put("app_key", DeviceUtils.getAppKey(context));
		sortedMaps.put("user_id", userId);
		sortedMaps.put("msg_ids", msgIds);
		
		String query = DeviceUtils.signParams(sortedMaps, DeviceUtils.getDeviceIdMid(context));
		
		StringBuilder url = new StringBuilder();
		url.append(URL).append(query);
		
		SdkLogger.logDebug(TAG52, "req url = " + url.toString());
		
		return url.toString();
	}

	public SetSysMsgReadedTask(Context context, HttpCallback<ReadedResult> listener) {
		super(context, listener, false);
	}

}
