/*
 * Runs as a GET-mode HttpAsyncTask that asks for a user's latest system messages. It parses the
 * envelope's content object into RecentSysMsgResult. buildUrl produces the signed request URL from
 * the user id passed to execute. The base class sends it and calls parseResponse with the content
 * object. The POST hooks return null and are not used, because the constructor fixes isPost to
 * false.
 */
package com.qihoo.gamecenter.sdk.support.message.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.message.SystemMessage;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentSysMsgTask extends HttpAsyncTask<RecentSysMsgTask.RecentSysMsgResult> {
	private static final String URL = "http://msg.sdk.example/msg/get_latest.json?";
	private static final String TAG50 = "GetRecentSysMsgTask";
	
	/**
	 * Carries the message list plus flags for unread customer service, guide version, welfare,
	 * gift and wallet. errorCode is read from content, not the outer envelope, and stays -1 when
	 * content has none.
	 */
	public static class RecentSysMsgResult {
		public static final int SUCCESS = 0;
		
		private int errorCode = -1;
		private String errorMsg;
		private ArrayList<SystemMessage> msgs = new ArrayList<SystemMessage>();
		private boolean customerService = false;
		private String guideVer;
		private String welfare;//福利
		private String gift;//礼包
		private String wallet;

		public String getGuideVer() {
			return guideVer;
		}

		public String getWallet() {
			return wallet;
		}

		public boolean isCustomerService() {
			return customerService;
		}

		public boolean isSuccess() {
			return errorCode == SUCCESS;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorMsg() {
			return errorMsg;
		}

		public String getGift() {
			return gift;
		}

		public ArrayList<SystemMessage> getMsgs() {
			return msgs;
		}

		public String getWelfare() {
			return welfare;
		}
	}

	/**
	 * The first exception stops parsing but the result is still returned, e.g. a malformed second
	 * message leaves one message and every later flag at its default.
	 */
	@Override
	protected RecentSysMsgResult parseResponse(JSONObject response) {
		SdkLogger.logDebug(TAG50, "get http res entry!, content: ", response);
		if(response != null) {
			RecentSysMsgResult ret = new RecentSysMsgResult();
			ret.errorCode = response.optInt("error_code", -1);
			ret.errorMsg = response.optString("error");
			try {
				JSONArray msgs = response.optJSONArray("msgs");
				int len = msgs == null ? 0 : msgs.length();
				for(int i = 0; i < len; i++) {
					SystemMessage m = new SystemMessage();
					JSONObject msgJson = msgs.getJSONObject(i);
					m.parseJson(msgJson);
					ret.msgs.add(m);
				}
				//判断是否有新客服咨询未阅读
				JSONObject newCnts = response.optJSONObject("new_cnts");
				if (newCnts != null) {
					// Exactly 1 gives true; a missing key reads as 0.
					ret.customerService = newCnts.optInt("customer_service") == 1 ? true : false;
				}
				//判断是否有新攻略
				JSONObject pkgConf = response.optJSONObject("pkg_conf");
				if (pkgConf != null) {
					ret.guideVer = pkgConf.optString("guide_ver", "");
					// The text "null" is normalised to empty, as are welfare, gift and wallet
					// below.
					if ("null".equals(ret.guideVer)) ret.guideVer = "";
				}
				//是否有新福利、礼包
				JSONObject appConf = response.optJSONObject("app_conf");
				if (appConf != null) {
					String welfare = appConf.optString("welfare", "");
					if ("null".equals(welfare)) welfare = "";
					ret.welfare = welfare;
					String gift = appConf.optString("gift", "");
					if ("null".equals(gift)) gift = "";
					ret.gift = gift;
				}
				JSONObject userConf = response.optJSONObject("user_conf");
				if (userConf != null) {
					String wallet = userConf.optString("wallet", "");
					if ("null".equals(wallet)) wallet = "";
					ret.wallet = wallet;
				}
			} catch(Exception ex) {
				SdkLogger.logError(TAG50, ex.toString());
			}
			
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
	 * Param 0 is the user id; without it this returns null and the base class reports -1 to the
	 * callback without sending.
	 */
	@Override
	protected String buildUrl(Context context, String... params) {
		String userId = getParam(0, params);
		if(TextUtils.isEmpty(userId)) return null;
		
		// TreeMap sorts keys, so app_key precedes user_id in the data handed to signParams along
		// with the device id value.
		TreeMap<String, String> sortedMaps = new TreeMap<String, String>();
		sortedMaps.put("app_key", DeviceUtils.getAppKey(context));
		sortedMaps.put("user_id", userId);
		
		String query = DeviceUtils.signParams(sortedMaps, DeviceUtils.getDeviceIdMid(context));
		
		StringBuilder url = new StringBuilder();
		url.append(URL).append(query);
		SdkLogger.logDebug(TAG50, "req url = " + url.toString());
		
		return url.toString();
	}

	public RecentSysMsgTask(Context context, HttpCallback<RecentSysMsgResult> listener) {
		super(context, listener, false);
	}

}
