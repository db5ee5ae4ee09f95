/*
 * Runs login requests for one context and intent, and keeps the net-error, login-success and
 * authorized flags that those requests set. doLogin builds a LoginReqToSdk and binds a
 * LoginReqHost to it, whose setters write this agent's flags, then starts the request. Callers
 * read the flags through the getters, and call resetState to clear them before a new attempt. The
 * last request started without auth is kept so retryLastRequest can rerun its token step.
 * removeUserAsync deletes a stored account on a background thread.
 */
package com.qihoo.gamecenter.sdk.login.auth.request;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session.LoginInfo2;
import com.qihoo.gamecenter.sdk.login.tokendb.UserTokenDbHelper;

/**
 * 用户相关的操作代理类
 *
 */
public class AccountAgent {

	private static final String TAG = "AccountAgent";
	private static final int MAX_RETRY = 10;
	public static final String USER_LIST_KEY = "USER_LIST";
	private Context context;
	/**
	 * Written by the LoginReqHost callbacks from bindCallbacks and cleared by resetState; they
	 * keep their values across requests until then.
	 */
	private boolean netError = false;
	private boolean loginSuccess = false;
	private boolean authorized = false;
	private Intent intent;

	/**
	 * Replaced only by doLogin calls with needAuth false; while it is null, retryLastRequest
	 * answers with a null result.
	 */
	private LoginReq lastRequest = null;
	/**
	 * 构造函数
	 * @param context activity对象
	 */
	public AccountAgent(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	/**
	 * 重置网络异常与登陆状况与授权状况
	 */
	public void resetState() {
		netError = false;
		loginSuccess = false;
		authorized = false;
	}


	/**
	 * 获取登陆状态
	 * @return 是否登陆成功
	 */
	public boolean getLoginSuccess() {
		return loginSuccess;
	}


	/**
	 * 获取是否授权成功
	 * @return 是否授权成功
	 */
	public boolean getAuthorized() {
		return authorized;
	}

	/**
	 * 获取网络异常的标记
	 */
	public boolean getNetError() {
		return netError;
	}

	/**
	 * 重试上个请求
	 */
	public void retryLastRequest(LoginCallback listener) {
		SdkLogger.logDebug(TAG,"doAuth Entry! last = ",lastRequest);
		if (null != lastRequest) {
			this.lastRequest.setListener(listener);
			// Only the token step of the stored request runs again, with the new listener and with
			// false for trustAllCer whatever the first call used.
			this.lastRequest.requestToken(false);
		} else {
			listener.onResult(null);
		}
	}


	/**
	 * 执行登录请求
	 *
	 * @param listener    回调
	 * @param loginInfo   登录所需信息
	 * @param needAuth    是否需要授权
	 * @param trustAllCer 是否信任所有的证书
	 */
	public void doLogin(LoginCallback listener, LoginInfo2 loginInfo, boolean needAuth, boolean trustAllCer) {
		LoginReq request = createRequest(listener, loginInfo);
		if (!needAuth) {
			this.lastRequest = request;
		}
		Log.e("mytest", "req.doLogin");
		request.doLogin(needAuth, trustAllCer);
	}


	/**
	 * 构造登录请求
	 *
	 * @param listener  回调
	 * @param loginInfo 登录所需信息
	 * @return 登录请求对象
	 */
	private LoginReq createRequest(LoginCallback listener, LoginInfo2 loginInfo) {
		LoginReqToSdk request = new LoginReqToSdk(loginInfo, listener);
		bindCallbacks(request);
		return request;
	}

	/**
	 * 绑定回调
	 */
	private void bindCallbacks(final LoginReq req) {
		req.setHostCallback(new LoginReq.LoginReqHost() {
			@Override
			public Context getContext() {
				return context;
			}

			@Override
			public Intent getIntent() {
				return intent;
			}

			@Override
			public void setAuthorized(boolean isAuthorized) {
				authorized = isAuthorized;
			}

			@Override
			public void setNetError(boolean isNetError) {
				netError = isNetError;
			}

			@Override
			public void setLoginSuccess(boolean isSuccess) {
				loginSuccess = isSuccess;
			}


			@Override
			public void doLogin(LoginCallback listener, LoginInfo2 loginInfo, boolean needAuth,
								boolean trustAllCer) {
				// A request can start a follow-up login through its host; it comes back through
				// doLogin and so gets a fresh request bound to the same flags.
				AccountAgent.this.doLogin(listener, loginInfo, needAuth, trustAllCer);
			}

			@Override
			public void onFinish() {

			}
		});
	}


	/**
	 * 异步执行删除本地安全存储的用户信息
	 */
	public void removeUserAsync(final LoginResultCallback callback, final String account) {
		new Thread() {
			@Override
			public void run() {
				boolean failed = false;
				try {
					UserTokenDbHelper.getInstance(context).removeUserInfo(account);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
					failed = true;
				}
				// The callback runs on the worker thread, not the caller's; it gets true unless
				// getInstance or removeUserInfo threw.
				callback.onResult(!failed, account);
			}
		}.start();
	}


}
