/*
 * Loads a recharge activity configuration for a user by HTTP POST and parses it into a
 * RechargeActConfigResult. The call params give the user id, access token and type. buildParams
 * checks them and signs them with the app key and device id. Because isCacheEnabled returns true
 * here, it then replaces the plain pairs with an encrypted k and d pair. parseResponse reads the
 * error fields and, only on success, fills the ad entries, the server time and the recharge
 * section with its rebate tiers, all kept as strings.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.passport.CryptoManager;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeActConfigTask extends
		HttpAsyncTask<RechargeActConfigTask.RechargeActConfigResult> {
	private static final String TAG = "GetRechargeActConfigTask";
	private static final String ACT_CONFIG_URL = "https://game-service.example/act/get_config.json";
	
	public RechargeActConfigTask(Context context,
			ResultCallback<RechargeActConfigResult> callback) {
		super(context, callback, true);
	}

	/**
	 * Returns null because the request is sent only by POST.
	 */
	@Override
	protected String buildGetUrl(Context context, String... params) {
		return null;
	}

	@Override
	protected String buildPostUrl() {
		return ACT_CONFIG_URL;
	}

	/**
	 * Returns true, which also makes buildParams take its encrypting branch.
	 */
	@Override
	protected boolean isCacheEnabled() {
		return true;
	}

	@Override
	protected Map<String, String> buildPostParams(Context context, String... params) {
		return buildParams(context, params);
	}
	
	/**
	 * Returns null if any of the three positional params (user id, access token, type) is empty,
	 * so no request body is built.
	 */
	private Map<String, String> buildParams(Context context, String... params) {
		// validate
		String qihooId = getParam(0, params);
		if (TextUtils.isEmpty(qihooId)) {
			SdkLogger.logWarn(TAG,
					"GetRechargeActConfigTask: qihooId is null!");
			return null;
		}

		String accessToken = getParam(1, params);
		if (TextUtils.isEmpty(accessToken)) {
			SdkLogger.logWarn(TAG,
					"GetRechargeActConfigTask: access token is null!");
			return null;
		}

		String type = getParam(2, params);
		if (TextUtils.isEmpty(type)) {
			SdkLogger.logWarn(TAG,
					"GetRechargeActConfigTask: type is null!");
			return null;
		}
		
		// build params
		TreeMap<String, String> valuePairs = new TreeMap<String, String>();
		valuePairs.put("user_id", qihooId);
		valuePairs.put("app_key", DeviceUtils.getAppKey(context));
		valuePairs.put("access_token", accessToken);
		valuePairs.put("type", type);
		String queryUrl = DeviceUtils.signParams(valuePairs, DeviceUtils.getDeviceIdMid(context));
		SdkLogger.logDebug(TAG, "params=", queryUrl);

		// ret starts as the plain pairs and is swapped for the encrypted pair when isCacheEnabled
		// is true, which it always is in this class.
		Map<String, String> ret = valuePairs;
		if (isCacheEnabled()) {
			// The signed string is encrypted under a new random id held in cookie; k carries that
			// id encrypted by CryptoManager.
			String data = Crypto.encryptToBase64(queryUrl, cookie = SocialUtils.generateShortRandomId());
			String k = CryptoManager.getInstance().encrypt(cookie);
			valuePairs = new TreeMap<String, String>();
			valuePairs.put("k", k);
			valuePairs.put("d", data);
			ret = valuePairs;
			SdkLogger.logDebug(TAG, buildPostUrl(), "?k=", k, "&d=", data);
		}
		return ret;
	}

	@Override
	protected RechargeActConfigResult parseResponse(JSONObject remoteContent) {
		if (remoteContent != null) {
			SdkLogger.logDebug(TAG, "getHttpResp remoteContent="
					+ remoteContent.toString());
			RechargeActConfigResult result = new RechargeActConfigResult();
			// A missing error_code gives -1 and so a failed result; the message is read from
			// error_msg here.
			result.errorCode = remoteContent.optInt("error_code",
					-1);
			result.errorMsg = remoteContent.optString("error_msg");
			// Non-success replies keep only the error fields; every other field stays null.
			if (result.isSuccess()) {
				JSONObject data = remoteContent.optJSONObject("data");
				if (data != null) {
					JSONArray adArray = data.optJSONArray("ad");
					if (adArray != null) {
						// The array is sized from the reply before filling. If reading an element
						// throws, the loop stops, the error is logged, and later slots stay null.
						result.ads = new AdInfo[adArray.length()];
						try {
							for (int i = 0; i < adArray.length(); i++) {
								result.ads[i] = new AdInfo();
								JSONObject objAd = adArray.getJSONObject(i);
								result.ads[i].beginTime = objAd
										.optString("begin_time");
								result.ads[i].endTime = objAd
										.optString("end_time");
								result.ads[i].pic = objAd.optString("pic");
								result.ads[i].url = objAd.optString("url");
							}
						} catch (Exception e) {
							SdkLogger.logError(TAG, e.toString());
						}
					}
					
					// Server time is read from data even when the ad array is absent.
					result.serverTime = data.optString("time");
					JSONObject recharge = data.optJSONObject("recharge");
					// Without a recharge object, the id, times, end type, countdown text, rebate
					// type and tiers all stay null.
					if (recharge != null) {
						result.rechargeId = recharge.optString("id");
						result.beginTime = recharge.optString("begin_time");
						result.endTime = recharge.optString("end_time");
						result.endType = recharge.optString("end_type");
						result.countdownText = recharge.optString("countdown_text");
						result.rebateType = recharge.optString("rebate_type");
						JSONArray rebateArray = recharge
								.optJSONArray("rebates");
						if (rebateArray != null) {
							result.rebates = new RebateTier[rebateArray
									.length()];
							try {
								for (int i = 0; i < rebateArray.length(); i++) {
									result.rebates[i] = new RebateTier();
									JSONObject objRebate = rebateArray
											.getJSONObject(i);
									result.rebates[i].beginAmount = objRebate
											.optString("begin_amount");
									String objEndMount = objRebate
											.optString("end_amount");
									// An end amount of 0 is replaced by 99999, so a tier sent as
									// begin 100 and end 0 is stored as 100 to 99999.
									if (objEndMount == null
											|| objEndMount.equals("0")) {
										result.rebates[i].endAmount = "99999";
									} else {
										result.rebates[i].endAmount = objEndMount;
									}
									result.rebates[i].rebateNum = objRebate
											.optString("rebate_num");
								}
							} catch (Exception e) {
								SdkLogger.logError(TAG, e.toString());
							}
						}
					}
					

				}

			}
			return result;
		}
		// A null reply gives a null result; any non-null reply gives a result, whether or not it
		// succeeded.
		return null;
	}

	/**
	 * Inner non-static class, so each tier is created through an enclosing task instance, as
	 * parseResponse does; amounts stay as reply strings.
	 */
	public class RebateTier {

		public String getBeginAmount() {
			return beginAmount;
		}

		public String getEndAmount() {
			return endAmount;
		}

		public String getRebateNum() {
			return rebateNum;
		}

		private String beginAmount;
		private String endAmount;
		private String rebateNum;
	}

	/**
	 * One advertised entry with its display window, picture and link, all kept as raw reply
	 * strings.
	 */
	public class AdInfo {
		public String getBeginTime() {
			return beginTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public String getPic() {
			return pic;
		}

		public String getUrl() {
			return url;
		}

		private String beginTime;
		private String endTime;
		private String pic;
		private String url;
	}

	/**
	 * Holds the parsed reply; the setters let callers overwrite the end type and recharge id after
	 * parsing.
	 */
	public static class RechargeActConfigResult
	{
		public String getCountdownText() {
			return countdownText;
		}

		public String getRechargeId() {
			return rechargeId;
		}

		public RebateTier[] getRebates() {
			return rebates;
		}

		/**
		 * Returns the same field as getEndType.
		 */
		public String getEndKind() {
			return endType;
		}

		public boolean isSuccess() {
			return errorCode == 0;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorMsg() {
			return errorMsg;
		}

		/**
		 * Defaults to 0, but parseResponse always sets it, using -1 when the key is missing.
		 */
		private int errorCode;
		private String errorMsg;

		private String beginTime;
		private String endTime;
		private String endType;
		private String countdownText;
		private String rebateType;
		private String rechargeId;
		private String serverTime;
		private AdInfo[] ads;
		private RebateTier[] rebates;

		public String getBeginTime() {
			return beginTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public String getEndType() {
			return endType;
		}

		public String getServerTime() {
			return serverTime;
		}

		public void setEndType(String endType) {
			this.endType = endType;
		}

		public AdInfo[] getAds() {
			return ads;
		}

		public void setRechargeId(String rechargeId) {
			this.rechargeId = rechargeId;
		}

		public String getRebateType() {
			return rebateType;
		}
	}
}
