/*
 * Runs the main login through GoLogin.dispatchLogin and turns its JSON result into a listener
 * notification. On success it saves the qid cookie, the username and the nickname. If the user's
 * qoauth_token holds an access_token, the result is wrapped as errno 0 with data and server_code;
 * otherwise the raw login JSON is passed on. Failures go through notifyFailure, and outcomes are
 * also reported through LoginDasReporter2 with a label chosen by login type. startTime is -1, so
 * notifyWithDelay never waits.
 */
package com.qihoo.gamecenter.sdk.login.auth.request;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.LoginDasReporter2;
import com.qihoo.gamecenter.sdk.common.account.ApkPluginUser;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session.GoLogin;
import com.qihoo.gamecenter.sdk.login.session.LoginInfo2;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.task.BaseTaskTermination;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginReqToSdk extends LoginReq {

    private static final String TAG11 = "LoginReqToSdk";
    public LoginReqToSdk(LoginInfo2 info, LoginCallback listener) {
        super(-1, info, listener);

    }
    
    /**
     * Calls only LoginDasReporter2.report, with a label chosen by type: 2 username and password, 3
     * token, 4 QT, 5 SMS code; any other type reports nothing. It differs from showFailToast only
     * in the second report argument, true here.
     */
    private void showErrorToast(LoginInfo2 info, String errorText){
    	switch (info.getType()) {
		case 2:
			LoginDasReporter2.report(hostCallback.getContext(), "执行用户名密码登录请求失败", true, errorText, false, false, true);
			break;
		case 3:
			LoginDasReporter2.report(hostCallback.getContext(), "执行使用Token登录请求失败", true, errorText, false, false, true);
			break;
		case 4:
			LoginDasReporter2.report(hostCallback.getContext(), "执行使用QT登录请求失败", true, errorText, false, false, true);
			break;
		case 5:
			LoginDasReporter2.report(hostCallback.getContext(), "执行使用短信校验码登录请求失败", true, errorText, false, false, true);
			break;
		default:
			break;
		}
    }
    private void showFailToast(LoginInfo2 info, String errorText){
    	switch (info.getType()) {
		case 2:
			LoginDasReporter2.report(hostCallback.getContext(), "执行用户名密码登录请求失败", false, errorText, false, false, true);
			break;
		case 3:
			LoginDasReporter2.report(hostCallback.getContext(), "执行使用Token登录请求失败", false, errorText, false, false, true);
			break;
		case 4:
			LoginDasReporter2.report(hostCallback.getContext(), "执行使用QT登录请求失败", false, errorText, false, false, true);
			break;
		case 5:
			LoginDasReporter2.report(hostCallback.getContext(), "执行使用短信校验码登录请求失败", false, errorText, false, false, true);
			break;
		default:
			break;
		}
    }
    /**
     * Passes is_success as the second report argument; doLogin only calls it with true.
     */
    private void showResultToast(LoginInfo2 info, boolean is_success){
    	switch (info.getType()) {
		case 2:
			LoginDasReporter2.report(hostCallback.getContext(), "执行用户名密码登录请求成功", is_success, "", false, false, true);
			break;
		case 3:
			LoginDasReporter2.report(hostCallback.getContext(), "执行使用Token登录请求成功", is_success, "", false, false, true);
			break;
		case 4:
			LoginDasReporter2.report(hostCallback.getContext(), "执行使用QT登录请求成功", is_success, "", false, false, true);
			break;
		case 5:
			LoginDasReporter2.report(hostCallback.getContext(), "执行使用短信校验码登录请求成功", is_success, "", false, false, true);
			break;
		default:
			break;
		}
    }
    /**
     * Uses the same type mapping to report that the request has started, with false and no detail.
     */
    private void showStartToast(LoginInfo2 info){
    	switch (info.getType()) {
		case 2:
			LoginDasReporter2.report(hostCallback.getContext(), "执行用户名密码登录请求开始", false, "", false, false, true);
			break;
		case 3:
			LoginDasReporter2.report(hostCallback.getContext(), "执行使用Token登录请求开始", false, "", false, false, true);
			break;
		case 4:
			LoginDasReporter2.report(hostCallback.getContext(), "执行使用QT登录请求开始", false, "", false, false, true);
			break;
		case 5:
			LoginDasReporter2.report(hostCallback.getContext(), "执行使用短信校验码登录请求开始", false, "", false, false, true);
			break;
		default:
			break;
		}
    }

    @Override
    public void doLogin(final boolean isAuth, final boolean trustAllCer) {
		// Both calls read hostCallback, so it must already be set, as AccountAgent.createRequest
		// does.
		showStartToast(login);
		GoLogin.dispatchLogin(hostCallback.getContext(), hostCallback.getIntent(), login, new BaseTaskTermination() {

			@Override
			public void onTerminated(String result, Context context) {
				super.onTerminated(result, context);
				handleLoginResult(context,getContentString());
			}

			private void handleLoginResult(Context context,String loginResult) {
				// Cleared once a notification is sent; a JSONException or an empty result leaves
				// it set, which leads to the 4005 error at the end.
				boolean isFailed = true;
				if (!TextUtils.isEmpty(loginResult)) {
					SdkLogger.logDebug(TAG11, "LoginReqToSdk login result length=" + loginResult.length());
					try {
						JSONObject loginResJson = new JSONObject(loginResult);
						// A missing or non-numeric errno reads as -1 and is handled as a failure.
						int errno = loginResJson.optInt("errno", -1);
						if (errno == 0) { // 登录成功
							/** 保存qid各类信息 **/
							JSONObject user = loginResJson.optJSONObject("user");
							if (user != null && user.has("qid")) {
								CookieUtils.saveQid(context, user.getString("qid"));
							}
							// When nickname is empty the username is used, so in that case the
							// saved nickname equals the username.
							String nickname = JsonUtils.optString(user, "nickname");
							if (TextUtils.isEmpty(nickname)) {
								nickname = JsonUtils.optString(user, "username");
							}
							String username = JsonUtils.optString(user, "username");
							if (!TextUtils.isEmpty(username)) {
								ApkPluginUser.saveUsername(username);
							}
							if (!TextUtils.isEmpty(nickname)) {
								ApkPluginUser.saveNickname(nickname);
							}
							// Holds a JSON string, parsed below; if it cannot be parsed or has no
							// access_token, isFailed stays set.
							String accessTokenObj = JsonUtils.optString(user, "qoauth_token");
							SdkLogger.logDebug(TAG11, "accessToken empty=" + TextUtils.isEmpty(accessTokenObj));
							if (!TextUtils.isEmpty(accessTokenObj)) {// 将得到的token数据转换为json对象
								showResultToast(login,true);
								SdkLogger.logDebug(TAG11, "accessTokenObj不是空");
								try {
									JSONObject resultJson = new JSONObject(accessTokenObj);
									String srv_code = resultJson.optString("server_code", "");
									if (resultJson.has("access_token")) {
										JSONObject jsonObject = new JSONObject();
										jsonObject.put("errno", 0);
										jsonObject.put("data", resultJson);
										jsonObject.put("server_code", srv_code);
										SdkLogger.logDebug(TAG11, "accessTokenObj不是空,通知结果");
										notifyWithDelay(jsonObject);
										isFailed = false;
									}
								} catch (Exception e) {
									SdkLogger.logError(TAG11, "handle s Token Result error!", e);
								}
							}

							// 未得到可用的token时直接回传登录结果
							if (isFailed) {
								// errno is 0 here, so notifyListener is called directly and the
								// caller gets the raw login JSON when no usable token came back.
								notifyListener(loginResJson);
								isFailed = false;
							}
						} else {
							int loginType = login.getType();
							// For QT login (type 4), a positive errno still sets the host's
							// loginSuccess flag before the failure is sent; the -1 default does
							// not.
							if (loginType == 4 && errno > 0) { // QT 登录返回正错误码
								hostCallback.setLoginSuccess(true);
							}
							notifyFailure(loginResJson);
							isFailed = false;
							// Codes 5010 and 5011 are reported with false through showFailToast;
							// every other error is reported with true through showErrorToast.
							if(errno == 5010 || errno == 5011){
								showFailToast(login, errno + "");
							}else{
								showErrorToast(login, errno + "");
							}
						}
					} catch (JSONException e) {
						SdkLogger.logError(TAG11, "handle login res error!", e);
						// The parse failure is reported here, and because isFailed stays true, the
						// 4005 error is sent below.
						showErrorToast(login, "handle login res error!");
					}
				} else {
					hostCallback.setNetError(true);
					showErrorToast(login, "network login res error!");

				}

				if (isFailed) {
					SdkLogger.logDebug(TAG11, "get qt failed in sdk req");
					// inner_errno is 4005 here, and notifyFailure adds errno -1.
					JSONObject errorobj = buildErrorJson(true);
					notifyFailure(errorobj);
				}

			}

			@Override
			public void checkErrorCode(JSONObject result, Context context) {
				if (result != null) {
					try {
						// getInt or getString throws when its key is missing, which is logged and
						// skips showError; showError runs only for a nonzero code while no cookie
						// is stored.
						int error_code = result.getInt("error_code");
						if (error_code != 0 && TextUtils.isEmpty(CookieUtils.getCookie())) {
							// 弹出错误提示
							showError(context, error_code, result.getString("error_msg"), true);
						}
					} catch (JSONException e) {
						SdkLogger.logError(TAG11, "show toast error!", e);
					}
				}
			}
		}, trustAllCer);
	}

    /* (non-Javadoc)
     * @see com.qihoo.gamecenter.sdk.login.auth.request.LoginReq#onComplete()
     */
    @Override
    protected void onComplete() {
        // The host from AccountAgent implements onFinish as empty, so with that host completion
        // has no further effect.
        hostCallback.onFinish();
    }

}
