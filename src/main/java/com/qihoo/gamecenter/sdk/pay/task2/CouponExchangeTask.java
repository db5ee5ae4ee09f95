/*
 * Redeems a coupon code for a user and returns the coupon's balance, limits, validity window,
 * state and allowed packages. HttpAsyncTask asks buildGetUrl for a signed GET URL built from three
 * positional params, while buildPostParams returns null. It then hands the JSON reply to
 * parseResponse, which fills a CouponResult. Only when errno is 0 does it also build a PayType
 * describing the coupon.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.PayType;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 360支付中心 卡券兑换 Task
 *
 */
public class CouponExchangeTask extends HttpAsyncTask<CouponExchangeTask.CouponResult> {
	/**当前任务的TAG*/
	private static final String TAG = "CouponExchangeTask";
	/**
	 * Sandbox mode inserts .test into the host, fixed at class load. The trailing "?" lets the
	 * signed query string be appended directly.
	 */
	private static final String COUPON_URL = "https://api" + (QhSdkToggle.getInstance().isSandBox() ? ".test" : "") + ".gamebox.360.cn/9/coupon/exchange?";

	/**
	 * 构造方法
	 *
	 * @param context
	 *            context
	 * @param listener
	 *            Callback
	 */
	public CouponExchangeTask(Context context,
			ResultCallback<CouponResult> listener, boolean isPost) {
		super(context, listener, false);
	}

	@Override
	protected String buildPostUrl() {
		return COUPON_URL;
	}

	@Override
	protected String buildGetUrl(Context context, String... params) {
		// Params are positional: 0 is the user id, 1 the access token, 2 the coupon code. Any
		// empty or missing one makes the method return null before signing.
		String qid = getParam(0, params);
		if (TextUtils.isEmpty(qid)) {
			SdkLogger.logWarn(TAG, "CouponExchangeTask: qihooId is null!");
			return null;
		}
		String token = getParam(1, params);
		if (TextUtils.isEmpty(token)) {
			SdkLogger.logWarn(TAG, "CouponExchangeTask: access token is null!");
			return null;
		}
		String code = getParam(2, params);
		if (TextUtils.isEmpty(code)) {
			SdkLogger.logWarn(TAG, "CouponExchangeTask: type is null!");
			return null;
		}
		TreeMap<String, String> con = new TreeMap<String, String>();
		con.put("user_id", qid);
		con.put("app_key", DeviceUtils.getAppKey(context));
		con.put("access_token", token);
		con.put("code", code);
		// ts is in whole seconds, e.g. 1700000000123 ms becomes "1700000000".
		con.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
		// Whatever string signParams returns is appended after the "?" as the query.
		String signincon = COUPON_URL
				+ DeviceUtils.signParams(con,
						DeviceUtils.getDeviceIdMid(context));

		return signincon;
	}

	@Override
	protected CouponResult parseResponse(JSONObject httpResponse) {
		if (httpResponse != null) {
			SdkLogger.logDebug(TAG, "getHttpResp remoteContent="
					+ httpResponse.toString());
			CouponResult result = new CouponResult();
			// errno defaults to -1 when absent, which isSuccess treats as failure.
			result.errno = httpResponse.optInt("errno", -1);
			result.errmsg = httpResponse.optString("errmsg");
			result.time = httpResponse.optString("time");
			// data is parsed only on success. If data is missing, a JSONException is caught, coupon
			// stays null, and errno and errmsg are still returned.
			if (result.isSuccess()) {
				try {
					JSONObject data = httpResponse.getJSONObject("data");
					SdkLogger.logDebug(TAG, "getHttpResp data="
							+ data.toString());
					PayType coupon = new PayType();
					// 卡券抵现额度
					coupon.setMoney(data.optString("balance"));
					// 满足抵现的最小金额
					coupon.setMinMoney(data.optString("coupon_limit"));
					// 卡券抵现有效期的开始时间
					coupon.setBeginTime(data.optString("valid_begin"));
					// 卡券抵现有效期的终止时间
					coupon.setInvalidTime(data.optString("valid_end"));
					// 卡券的状态
					String state = data.optString("coupon_status");
					SdkLogger.logDebug(TAG, "state=" + state);
					// Codes "1", "2" and "3" become using, future and soon. Any other value,
					// including the empty string optString gives for a missing key, is stored
					// unchanged.
					if (state.equals("1")) {
						state = "using";
					} else if (state.equals("2")) {
						state = "future";
					} else if (state.equals("3")) {
						state = "soon";
					}
					coupon.setState(state);
					// 卡券可以使用的应用包名(package)
					JSONArray array = data.optJSONArray("valid_apps");
					// A missing or empty valid_apps leaves the coupon's app list unset; each
					// element is stored by its toString form.
					if (array != null && array.length() > 0) {
						String[] arrayAppPackageName = new String[array.length()];
						for (int i = 0; i < array.length(); ++i) {
							arrayAppPackageName[i] = array.get(i).toString();
						}
						coupon.setValidApps(arrayAppPackageName);
					}
					result.coupon = coupon;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		return null;
	}

	@Override
	protected Map<String, String> buildPostParams(Context context,
			String... params) {
		return null;
	}

	@Override
	protected boolean isCacheEnabled() {
		return true;
	}

	/**
	 * Filled only by parseResponse; coupon stays null whenever errno is not 0.
	 */
	public static class CouponResult {

		/**
		 * 错误码
		 */
		private int errno;
		/**
		 * 错误信息
		 */
		private String errmsg;
		/**
		 * 卡券信息
		 */
		private PayType coupon;
		/**
		 * 时间
		 */
		private String time;

		public String getErrmsg() {
			return errmsg;
		}

		public String getTime() {
			return time;
		}

		/**
		 * 是否成功
		 */
		public boolean isSuccess() {
			return errno == 0;
		}

		public int getErrno() {
			return errno;
		}

		public PayType getCoupon() {
			return coupon;
		}

	}
}
