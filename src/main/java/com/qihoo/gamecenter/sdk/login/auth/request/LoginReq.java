/*
 * Base for one login request: subclasses start the login in doLogin, and requestToken runs the
 * authorization step through GoLogin.startLogin. Every result funnels into notifyListener, either
 * directly, through notifyFailure, which makes sure there is an errno, or through notifyWithDelay,
 * which holds the result until TIMEOUT_MS after startTime. notifyListener forwards to the
 * LoginCallback unless it is done, then always calls onComplete. setHostCallback must come before
 * doLogin or requestToken, because both read the context and intent from the host and report flags
 * through it.
 */
package com.qihoo.gamecenter.sdk.login.auth.request;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.LoginDasReporter2;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session.GoLogin;
import com.qihoo.gamecenter.sdk.login.session.LoginInfo2;
import com.qihoo.gamecenter.sdk.login.task.BaseTaskTermination;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginReq {
	private static final String TAG = "LoginReq";
	private long startTime;
	protected LoginInfo2 login;
	protected LoginCallback listener;
	public static final long TIMEOUT_MS = 3000;
	/**
	 * Built with the no-argument constructor, so it is tied to the Looper of the thread that
	 * constructs the request, and delayed notifications run on that thread.
	 */
	private Handler handler = new Handler();
	public LoginReq(long st, LoginInfo2 info, LoginCallback listener) {
		startTime = st;
		login = info;
		this.listener = listener;
	}
	
	public interface LoginReqHost {
		Context getContext();
		Intent getIntent();
		void setAuthorized(boolean auth);
		void setNetError(boolean error);
		void setLoginSuccess(boolean success);
		
		void doLogin(LoginCallback listener, LoginInfo2 login, boolean isAuth, boolean trustAllCer);
		void onFinish();
	}
	
	protected LoginReqHost hostCallback = null;
	/**
	 * 设置回调接口
	 */
	public void setHostCallback(LoginReqHost cb) {
		hostCallback = cb;
	}
	
	public void setListener(LoginCallback listener) {
		this.listener = listener;
	}


	/**
	 * 只通过此方法回调通知调用者
	 */
	protected void notifyListener(JSONObject jsonData) {
		if (listener != null && !listener.isDone()) {
			SdkLogger.logDebug(TAG, "notifyLogin="
					+ (jsonData != null ? "non-null" : "null"));
			listener.onResult(jsonData);
		}
		// Runs on every call, even when the listener is null or already done.
		onComplete();
	}
	
	/**
	 * 通知登录失败，此方法会判断{errorno:xxx, erromsg:xxx}格式是否正确，如果无{errno:xxx}则会自动添加并使用-1这个值
	 * 如果，jsonData本身为一个null的对象，那么此数据则会被忽略，errmsg会置为no data
	 */
	protected void notifyFailure(JSONObject jsonData) {
		if(jsonData != null && !jsonData.has("errno")) {
			try {
				jsonData.put("errno", -1);
			} catch (JSONException e) {
				SdkLogger.logError(TAG, "notifyLoginFail error!", e);
			}
		} else if(jsonData == null) {
			jsonData = new JSONObject();
			try {
				jsonData.put("errno", -1);
				jsonData.put("errmsg", "no data");
			} catch (JSONException e) {
				SdkLogger.logError(TAG, "notifyLoginFail error!", e);
			}
		}
		// A JSONException from put is only logged; the object is still passed on.
		notifyListener(jsonData);
	}

	/**
	 * 若距开始时间未满 TIMEOUT_MS，则延迟到满该时长后再通知调用者
	 */
	protected void notifyWithDelay(final JSONObject jsonData) {
		// A startTime of zero or less, such as the -1 from LoginReqToSdk, turns the delay off.
		if (startTime > 0) {
			long now = System.currentTimeMillis();
			long pastTime = now - startTime;
			SdkLogger.logDebug(TAG, "pastedTime=" + pastTime);
			long leftTime = TIMEOUT_MS - pastTime;
			// Example: a start 1200 ms ago gives leftTime 1800, so the result is posted 1800 ms
			// later; after 3500 ms leftTime is -500 and it goes out at once. A clock set back
			// gives pastTime <= 0, which also sends at once.
			if (pastTime <= 0 || leftTime <= 0) {
				notifyListener(jsonData);
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						notifyListener(jsonData);
					}
				}, leftTime);
				SdkLogger.logDebug(TAG, "lefttime=" + leftTime);
			}

		} else {
			notifyListener(jsonData);
		}
	}

	/**
	 * Only reports the outcome. It parses the string separately from handleTokenResult, checks the
	 * keys in the order access_token, error_code, errno, and reports input that is null or cannot
	 * be parsed as a null result.
	 */
	private void handleAuthResult(String authresult) {
		JSONObject resultJson  = null;
		if(authresult != null){
			try {
				resultJson  = new JSONObject(authresult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(resultJson != null){
			if(resultJson.has("access_token")){
				LoginDasReporter2.report(hostCallback.getContext(), "授权登录成功", true, "", true, false, true);
			}else if(resultJson.has("error_code")){
				String error_code = "";
				try {
					error_code = resultJson.getString("error_code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String error_msg = resultJson.optString("error", "");
				LoginDasReporter2.report(hostCallback.getContext(), "授权登录失败", true, "errno:"+error_code + ",errmsg:"+error_msg, false, false, true);
			}else if(resultJson.has("errno")){
				String errno = "";
				try {
					errno = resultJson.getString("errno");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LoginDasReporter2.report(hostCallback.getContext(), "授权登录失败", true, ""+errno, false, false, true);
			}else{
				LoginDasReporter2.report(hostCallback.getContext(), "授权登录失败", true, ""+resultJson, false, false, true);
			}
		}else{
			LoginDasReporter2.report(hostCallback.getContext(), "授权登录失败", true, "授权结果为null", false, false, true);
		}
	}

	/**
	 * Builds inner_errno and inner_errmsg but no errno, so notifyFailure adds errno -1. false
	 * gives 4003 with "login get token failed!", and true gives 4005 with "login get qt failed!".
	 */
	protected JSONObject buildErrorJson(boolean isToken){
		int inner_errno = isToken ? 4005 : 4003;
		String inner_errmsg =  isToken ? "login get qt failed!" : "login get token failed!";
		JSONObject errorObj = null;
		try {
			errorObj = new JSONObject();
			errorObj.put("inner_errno", inner_errno);
			errorObj.put("inner_errmsg", inner_errmsg);
		} catch (Exception e){

		}
		return errorObj;
	}

	public void requestToken(boolean trustAllCer){
		LoginDasReporter2.report(hostCallback.getContext(), "授权登录开始", false, "", false, false, true);
		GoLogin.startLogin(hostCallback.getContext(), hostCallback.getIntent(), login, new BaseTaskTermination() {

			@Override
			public void onTerminated(String result, Context context) {
				super.onTerminated(result, context);
				handleTokenResult(getContentString());
			}

			private void handleTokenResult(String authResult) {
				// Stays true unless a notification was sent, so an empty result, one that cannot
				// be parsed, or one with none of the three keys falls through to the 4003 error
				// below.
				boolean isFailed = true;
				handleAuthResult(authResult);
				if (!TextUtils.isEmpty(authResult)) {
					SdkLogger.logDebug(TAG, "LoginReqToSdk auth result length=" + authResult.length());
					try {
						SdkLogger.logDebug(TAG, "auth resultJson received");
						JSONObject resultJson = new JSONObject(authResult);
						String srv_code = resultJson.optString("server_code", "");
						if (resultJson.has("access_token")) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("errno", 0);
							jsonObject.put("data", resultJson);
							jsonObject.put("server_code", srv_code);
							notifyWithDelay(jsonObject);
							isFailed = false;
						} else {
							if (resultJson.has("error_code")) {
								JSONObject errorObj = new JSONObject();
								String error_code = resultJson.getString("error_code");
								String error_msg = resultJson.optString("error", "");
								// A non-numeric error_code makes Integer.valueOf throw; the catch
								// below takes it and the 4003 fallback is sent instead.
								errorObj.put("errno", Integer.valueOf(error_code));
								errorObj.put("errmsg", error_msg);
								errorObj.put("server_code", srv_code);
								notifyFailure(errorObj);
								isFailed = false;
							} else if (resultJson.has("errno")) {
								notifyFailure(resultJson);
								isFailed = false;
							}
						}
					} catch (Exception e) {
						SdkLogger.logError(TAG, "handle Token Result error!", e);
					}
				} else {
					// An empty result counts as a network error; the host flag is set before the
					// fallback failure goes out.
					hostCallback.setNetError(true); // 网络异常
				}

				if (isFailed) {
					SdkLogger.logDebug(TAG, "auth failed!");
					JSONObject errorobj = buildErrorJson(false);
					notifyFailure(errorobj);
				}
			}
		}, trustAllCer);
	}
	
	public abstract void doLogin(boolean isAuth, boolean trustAllCer);
	/**
	 * Called by notifyListener after each notification.
	 */
	protected abstract void onComplete();

}
