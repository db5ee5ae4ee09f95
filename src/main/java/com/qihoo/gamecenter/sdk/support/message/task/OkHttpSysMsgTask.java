/*
 * Fetches a user's latest system messages through a signed GET and reports a parsed summary to a
 * MsgCallback. fetch builds the app key and user id parameters and hands them to AuthClient with
 * an inline callback. That callback logs the response and shows an error toast when needed. It
 * then parses the whole response body with parseResponse and forwards code, message and result
 * through notifyListener. The listener is kept after each call, so one instance calls back once
 * per completed fetch.
 */
package com.qihoo.gamecenter.sdk.support.message.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.message.SystemMessage;
import com.qihoo.gamecenter.sdk.support.message.callback.MsgCallback;
import com.qihoo.http.AuthClient;
import com.qihoo.http.request.model.HttpCallback;
import com.qihoo.http.request.model.HttpData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OkHttpSysMsgTask {
	private static final String URL = "http://msg.sdk.example/msg/get_latest.json?";
	private static final String TAG = "OkHttpGetRecentSysMessageTask";
	private Context context;
	private MsgCallback<OkHttpSysMsgTask.RecentMsgResult> listener;

	public OkHttpSysMsgTask(Context context, MsgCallback<RecentMsgResult> listener){
		this.context = context;
		this.listener = listener;
	}
	/**
	 * Returns before any request when the first param, the user id, is null or empty, so the
	 * caller then gets no callback at all.
	 */
	public void fetch(String... params){
		String userId = getParam(0, params);
		if(TextUtils.isEmpty(userId)){
			return;
		}

		HashMap<String,String> getParams = new HashMap<String,String>();
		getParams.put("app_key",DeviceUtils.getAppKey(context));
		getParams.put("user_id",userId);

		AuthClient.sendSignedGet(URL, getParams, null, new HttpCallback() {
			@Override
			public void onResult(HttpData httpData) {
				String result=null;
				if(httpData != null){
					result = httpData.result;
					SdkLogger.logDebug("658okhttp", "OKhttp 轮询最新消息消息列表消息请求：" + "errno"+httpData.errorCode+",errmsg:"+httpData.errorMsg + ",exception:" + httpData.exception);
					SdkLogger.logDebug("658okhttp", "OKhttp 轮询最新消息消息列表请求结果数据："+ httpData.result);
					SdkLogger.logDebug("658okhttp", "OKhttp 轮询最新消息消息列表请求url：" + httpData.url);
				}

				// With no httpData the message passed is empty, so showError shows no toast for
				// that case.
				showError(context, httpData!=null?httpData.errorCode:-1, httpData!=null?httpData.errorMsg:"");
				if(httpData!=null) {
					// An empty body with httpData present forwards the transport code and message
					// with a null result.
					if(!TextUtils.isEmpty(result)) {
						try {
							JSONObject json = new JSONObject(result);
							SdkLogger.logDebug("658okhttp", "OKhttp 已读消息列表 content:" + json);
							notifyListener(httpData.errorCode, httpData.errorMsg, parseResponse(json));
						} catch (Exception e) {
							// parseResponse catches its own exceptions, so this mainly covers a
							// body that is not a JSON object, reported as -1.
							notifyListener(-1, "JSON PARSE ERROR!!!", null);
						}
					}else{
						notifyListener(httpData.errorCode, httpData.errorMsg, null);
					}
				}else {
					notifyListener(-1, "数据获取失败", null);
				}
			}
		});

	}

	/**
	 * The listener is not cleared here, so every completed fetch reaches it.
	 */
	protected void notifyListener(int localErrCode, String localErrMsg, RecentMsgResult httpResp) {
		if(null != listener) {
			listener.onResult(localErrCode, localErrMsg, httpResp);
		}
	}

	/**
	 * errorCode stays -1 unless the response has error_code, so isSuccess is false by default;
	 * msgs starts empty rather than null.
	 */
	public static class RecentMsgResult {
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
	 * Reads the top-level response object itself. The first exception stops parsing but the partly
	 * filled result is still returned, e.g. a malformed third message keeps the first two and
	 * leaves the flags at their defaults.
	 */
	protected RecentMsgResult parseResponse(JSONObject response) {
		SdkLogger.logDebug(TAG, "get http res entry!, content: ", response);
		if(response != null) {
			RecentMsgResult ret = new RecentMsgResult();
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
					// Only the exact value 1 sets the flag; a missing key reads as 0 and gives
					// false.
					ret.customerService = newCnts.optInt("customer_service") == 1 ? true : false;
				}
				//判断是否有新攻略
				JSONObject pkgConf = response.optJSONObject("pkg_conf");
				if (pkgConf != null) {
					ret.guideVer = pkgConf.optString("guide_ver", "");
					// A stored text of "null" is turned into an empty string; welfare, gift and
					// wallet below get the same mapping.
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
				SdkLogger.logError(TAG, ex.toString());
			}

			return ret;
		}
		return null;
	}

	/**
	 * Returns null for a negative or out-of-range index, which fetch treats as a missing user id.
	 */
	protected String getParam(int index, String... params) {
		String ret = null;
		if(params != null && params.length > index && index >= 0) {
			ret = params[index];
		}

		return ret;
	}

	/**
	 * A toast needs a context, a non-zero code and a non-empty message; for example -1 with ""
	 * shows nothing.
	 */
	private void showError(Context context, int errCode, String errMsg) {
		if(context != null &&
				errCode != 0 && !TextUtils.isEmpty(errMsg)) {
			SocialUtils.showErrorToastByCode(context, errCode, errMsg, false);
		}
	}
}
