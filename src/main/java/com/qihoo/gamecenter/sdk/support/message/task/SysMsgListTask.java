/*
 * Fetches one page of a user's system message list with a signed GET and parses the envelope's
 * content object into SysMsgListResult. buildUrl takes the user id, an id to page from and a
 * direction from execute's params. parseResponse fills the list, the more flag, the unread count
 * and the set of unread ids. The result exposes the first and last message ids of the page and
 * classifies its error code as success or retryable.
 */
package com.qihoo.gamecenter.sdk.support.message.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.message.SystemMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SysMsgListTask extends HttpAsyncTask<SysMsgListTask.SysMsgListResult> {
	private static final String URL = "http://msg.sdk.example/msg/get_list.json?";
	private static final String TAG51 = "GetSysMsgListTask";
	
	/**
	 * errorCode comes from content's error_code, or -1 when it is absent; unreadCount and
	 * unreadIds are filled only by parsing.
	 */
	public static class SysMsgListResult {
		public static final int SUCCESS = 0;
		private static final int ERROR_CODE_4010201 = 4010201;
		private static final int ERROR_CODE_4010202 = 4010202;
		private static final int ERROR_CODE_4009911 = 4009911;
		private static final int ERROR_CODE_4009912 = 4009912;
		private static final int ERROR_CODE_4009913 = 4009913;
		private static final int ERROR_CODE_4009914 = 4009914;
		
		private int errorCode = -1;
		private String errorMsg;
		private int unreadCount = 0;
		private boolean hasMore = false;
		private List<SystemMessage> msgs = new ArrayList<SystemMessage>();
		private HashSet<String> unreadIds = new HashSet<String>();
		
		/**
		 * Id of the final message in received order, or null for an empty page.
		 */
		public String getLastMsgId() {
			String ret = null;
			int len = msgs.size();
			if(len > 0) {
				ret = msgs.get(len - 1).id;
			}
			return ret;
		}
		
		public List<SystemMessage> getMsgs() {
			return msgs;
		}
		
		public int getUnreadCount() {
			return unreadCount;
		}
		
		public Set<String> getUnreadIds() {
			return unreadIds;
		}
		
		public boolean hasMore() {
			return hasMore;
		}
		
		/**
		 * True only for the six ERROR_CODE constants; any other code, SUCCESS included, is not
		 * retryable.
		 */
		public boolean isRetryable() {
			return errorCode == ERROR_CODE_4010201 ||
					errorCode == ERROR_CODE_4010202 ||
					errorCode == ERROR_CODE_4009911 ||
					errorCode == ERROR_CODE_4009912 ||
					errorCode == ERROR_CODE_4009914 ||
					errorCode == ERROR_CODE_4009913;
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
		
		/**
		 * Null for an empty page, else the id of the first message.
		 */
		public String getFirstMsgId() {
			return msgs.size() > 0 ? msgs.get(0).id : null;
		}
	}

	private static int counter = 0;
	// 假数据
	@SuppressWarnings("unused")
	private SysMsgListResult buildFakeResult() {
		SysMsgListResult ret = new SysMsgListResult();
		ret.errorCode = SysMsgListResult.SUCCESS;
		ret.errorMsg = "ok";
		ret.hasMore = false;
		
		if(counter > 3) {
			ret.hasMore = false;
			counter = 0;
		} else {
			ret.hasMore = true;
			counter++;
		}
		
		int base = 0;
		for(int i = base; i < base + 10; i++) {
			SystemMessage sm = new SystemMessage();
			sm.title = "title title " + counter + i;
			sm.content = "test content haha " + counter + i;
			sm.id = "" + counter + i;
			sm.time = "2014-10-11";
			sm.status = 3;
			sm.finished = false;
			
			int t = i % 5;
			sm.type = "notice";
			sm.url = "";
			if(0 == t) {
				sm.url = "http://www.so.com";
			} else if(1 == t) {
				sm.type = "pay_coupon_share";
				sm.params = new HashMap<String, String>();
				sm.params.put("share_id", "1234567890abcdef");
				sm.params.put("slot", "3");
			} else if(2 == t) {
				sm.type = "got_coupon";
			}
			
			ret.msgs.add(sm);
			if(!sm.finished) {
				ret.unreadCount++;
				ret.unreadIds.add(sm.id);
			}
		}
		
		return ret;
	}

	/**
	 * hasMore is true only when more equals 1. A message counts as unread when finished is false.
	 * The count grows once per such message, but unreadIds is a set, so two unread messages with
	 * the same id give a count of 2 and one id.
	 */
	@Override
	protected SysMsgListResult parseResponse(JSONObject response) {
		if(response != null) {
			SysMsgListResult ret = new SysMsgListResult();
			ret.errorCode = response.optInt("error_code", -1);
			ret.errorMsg = response.optString("error");
			ret.hasMore = response.optInt("more", 0) == 1;
			
			try {
				JSONArray msgs = response.optJSONArray("msgs");
				int len = msgs == null ? 0 : msgs.length();
				for(int i = 0; i < len; i++) {
					SystemMessage m = new SystemMessage();
					JSONObject msgJson = msgs.getJSONObject(i);
					
					m.parseJson(msgJson);
					ret.msgs.add(m);
					if(!m.finished) {
						ret.unreadCount++;
						ret.unreadIds.add(m.id);
					}
				}
			} catch(Exception ex) {
				SdkLogger.logError(TAG51, ex.toString());
				// Any parsing exception marks the result as failed, though messages parsed before
				// it stay in msgs.
				ret.errorCode = -1;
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

	@Override
	protected String buildUrl(Context context, String... params) {
		String userId = getParam(0, params);
		String lastId = getParam(1, params);
		String dir = getParam(2, params);
		
		// User id (param 0) and direction (param 2) are required; a null return makes the base
		// class report -1 without sending.
		if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(dir)) return null;
		
		// A missing or empty last id becomes "0", e.g. params {uid, null, dir} send last_id as
		// "0".
		String id = TextUtils.isEmpty(lastId) ? "0" : lastId;
		
		//TreeMap是已经排好序的map。
		TreeMap<String, String> sortedMaps = new TreeMap<String, String>();
		// Sorted key order is app_key, dir, last_id, user_id.
		sortedMaps.put("app_key", DeviceUtils.getAppKey(context));
		sortedMaps.put("user_id", userId);
		sortedMaps.put("last_id", id);
		sortedMaps.put("dir", dir);
		
		String query = DeviceUtils.signParams(sortedMaps, DeviceUtils.getDeviceIdMid(context));

		StringBuilder url = new StringBuilder();
		url.append(URL).append(query);
		
		SdkLogger.logDebug(TAG51, "req url = " + url.toString());
		
		return url.toString();
	}

	public SysMsgListTask(Context context, HttpCallback<SysMsgListResult> listener) {
		super(context, listener, false);
	}

}
