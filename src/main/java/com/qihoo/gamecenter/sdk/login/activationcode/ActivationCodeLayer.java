/*
 * Runs an activation-code gate inside a host activity. run configures the window and installs
 * ActivationControl, whose onCreateControl builds the layout and then asks the server whether the
 * current user is activated. An activated user is reported and the activity finishes; otherwise a
 * config request sets up the code input view. Submitting a code calls the same check endpoint with
 * the code attached, stores the flag through ActivationCodeHelper on success, reports the result
 * and finishes. Every outcome reaches the host as a small JSON string through
 * ActivityCallback.execCallback.
 */
package com.qihoo.gamecenter.sdk.login.activationcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.view.ActivationCodeInputView;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.WhiteDialogViewWithShade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Fields fill in at different times: activity and intent in run, rootLayout and progress in
 * onCreateControl, the input view after the config fetch, and dialogView on the first failed
 * status check.
 */
public class ActivationCodeLayer implements LoginDasReporter.IntentRunner {

	private static final String LOG_TAG = "ActivationCodeLayer";

	private Activity activity;

	private Intent intent;

	private ActivationCodeInputView activationInputView;

	private ManualLoginProgress progress;

	private WhiteDialogViewWithShade dialogView = null;

	private ResizeRelativeLayout rootLayout;

	@Override
	public void run(ActivityContainer activityContainer, Intent intent) {
		this.intent = intent;
		this.activity = (Activity) activityContainer;
		SdkLogger.logDebug(LOG_TAG, "保存数据");
		LoginModuleUtils.setLandscapeOrientation(
				intent.getBooleanExtra("screen_orientation", true), activity);
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SdkLogger.logDebug(LOG_TAG, "设置横竖屏");
		try {
			((ActivityCallback) activity).setActivityControl(new ActivationControl(activityContainer));
		} catch (Exception e) {
			SdkLogger.logError(LOG_TAG, "set control in run error!", e);
		}
	}

	private void hideDialog() {
		if(null != dialogView) {
			dialogView.setVisibility(View.GONE);
		}
	}

	private void hideProgress() {
		if(null != progress) {
			progress.hide();
		}
	}

	/**
	 * True only when a dialog exists and is visible; onBackPressedControl uses this to route back
	 * presses.
	 */
	private boolean isDialogShowing() {
		return null != dialogView && dialogView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Builds the input view whether or not the config fetch works, because fetch errors are only
	 * logged and leave the link and type null. Needs rootLayout from onCreateControl.
	 */
	public void showActivationView() {
		showProgress("正在拉取配置...");

		new AsyncTask<Void, Void, String>() {

			// Written in doInBackground and read in onPostExecute; AsyncTask makes these writes
			// visible on the main thread.
			private String dialogType;
			private String dialogLink;

			@Override
			protected String doInBackground(Void... params) {
				try {
					String baseUrl = LoginConfig.GAMEBOX_API_URL + "/user/betainfo?";
					List<LoginModuleUtils.NameValuePair> signParams = new ArrayList<LoginModuleUtils.NameValuePair>();
					String appId = DeviceUtils.getAppId(activity);
					String nonce = LoginModuleUtils.generateUuid();
					signParams.add(new LoginModuleUtils.NameValuePair("appid", appId));
					signParams.add(new LoginModuleUtils.NameValuePair("nonce", nonce));
					List<LoginModuleUtils.NameValuePair> queryParams = new ArrayList<LoginModuleUtils.NameValuePair>();
					String accessToken = CookieUtils.getUserName();
					queryParams.add(new LoginModuleUtils.NameValuePair("access_token", accessToken));
					String sdkVer = LoginModuleUtils.getSdkBuildNumber();
					queryParams.add(new LoginModuleUtils.NameValuePair("sdkver", sdkVer));
					String needEncryptKey = LoginModuleUtils.generateShortRandomId();
					// appid and nonce are the signing parameters, and the same random key is
					// passed to fetchWithDesKey below.
					String url = LoginModuleUtils.buildFullUrl(baseUrl, signParams, queryParams, queryParams, needEncryptKey);
					SdkLogger.logDebug(LOG_TAG, "appid: ", appId);
					SdkLogger.logDebug(LOG_TAG, "nonce: ", nonce);
					SdkLogger.logDebug(LOG_TAG, "sdkver: ", sdkVer);
					// The token is masked in logs: it prints as *** when present and as an empty
					// string when absent.
					SdkLogger.logDebug(LOG_TAG, "access_token: ", TextUtils.isEmpty(accessToken) ? "" : "***");
					SdkLogger.logDebug(LOG_TAG, "url: ", url);
					String res = ServerAgentWrap.fetchWithDesKey(activity, url, needEncryptKey);
					SdkLogger.logDebug(LOG_TAG, "res: ", res);
					JSONObject resJson = new JSONObject(res);
					int errno = resJson.optInt("errno", -1);
					// Any errno other than 0, including the -1 default when the field is missing,
					// leaves dialogLink and dialogType null.
					if (0 == errno) {
						JSONObject data = resJson.getJSONObject("data");
						JSONObject info = data.getJSONObject("info");
						dialogLink = info.optString("dlglink", "");
						dialogType = info.optString("dlgtype", "");
					}
				} catch (Throwable e) {
					e.printStackTrace();
					SdkLogger.logDebug(LOG_TAG, "fetchConfig error: ", e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				hideProgress();

				String dlgType = null;
				// The type is passed only when both link and type are non-empty; for example, a
				// type with an empty link gives the view a null type.
				if(!TextUtils.isEmpty(dialogLink) && !TextUtils.isEmpty(dialogType)) {
					dlgType = dialogType;
				}
				activationInputView = new ActivationCodeInputView(activity, dlgType);
				activationInputView.setCallback(new ActivationCodeInputView.ActivationCodeCallback() {

					@Override
					public void onSubmit(String activationCode) {
						submitActivationCode(activationCode);
					}

					@Override
					public void onLinkClick() {
						if(!TextUtils.isEmpty(dialogLink)) {
							LoginModuleUtils.openWebUrl(activity, dialogLink);
						}
					}
				});

				ScrollView scrollView = new ScrollView(activity);
				RelativeLayout.LayoutParams scrollViewLayoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				scrollViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				scrollView.setLayoutParams(scrollViewLayoutParams);

				scrollView.addView(activationInputView);

				rootLayout.addView(scrollView);

			}
		}.execute();
	}

	/**
	 * Serves both the status check and submission: a null or empty code leaves out invitecode,
	 * which is how checkActivationState asks for the current state. The caller must pass the same
	 * key to fetchWithDesKey.
	 */
	private String buildCheckInviteUrl(String needEncryptKey, String activationCode) {
		String baseUrl = LoginConfig.GAMEBOX_API_URL + "/user/chkinvitecode?";
		List<LoginModuleUtils.NameValuePair> signParams = new ArrayList<LoginModuleUtils.NameValuePair>();
		String appId = DeviceUtils.getAppId(activity);
		String nonce = LoginModuleUtils.generateUuid();
		signParams.add(new LoginModuleUtils.NameValuePair("appid", appId));
		signParams.add(new LoginModuleUtils.NameValuePair("nonce", nonce));
		List<LoginModuleUtils.NameValuePair> params = new ArrayList<LoginModuleUtils.NameValuePair>();
		String accessToken = CookieUtils.getUserName();
		params.add(new LoginModuleUtils.NameValuePair("access_token", accessToken));
		String sdkVer = LoginModuleUtils.getSdkBuildNumber();
		params.add(new LoginModuleUtils.NameValuePair("sdkver", sdkVer));

		if (!TextUtils.isEmpty(activationCode)) {
			params.add(new LoginModuleUtils.NameValuePair("invitecode", activationCode));
			SdkLogger.logDebug(LOG_TAG, "invitecode: ", activationCode);
		}

		String url = LoginModuleUtils.buildFullUrl(baseUrl, signParams, params, params, needEncryptKey);
		SdkLogger.logDebug(LOG_TAG, "appid: ", appId);
		SdkLogger.logDebug(LOG_TAG, "nonce: ", nonce);
		SdkLogger.logDebug(LOG_TAG, "sdkver: ", sdkVer);
		SdkLogger.logDebug(LOG_TAG, "access_token: ", TextUtils.isEmpty(accessToken) ? "" : "***");
		SdkLogger.logDebug(LOG_TAG, "url: ", url);
		return url;
	}

	/**
	 * Branches on the outcome: a failed request shows a retry dialog, an activated user is
	 * reported and the activity finishes, and any other result shows the input view.
	 */
	private void checkActivationState() {
		showProgress("正在检查激活状态...");

		new AsyncTask<Void, Void, String>(){

			// failed starts true and is cleared only when errno is 0, so being offline, a server
			// error and any exception all take the retry path.
			private boolean failed = true;
			private boolean activated = false;

			@Override
			protected String doInBackground(Void... params) {
				String resultMessage = null;
				if(!LoginModuleUtils.isNetworkReachable(activity)) {
					resultMessage = StringResources.getString(StringResources.StringKey.network_not_connected);
					return resultMessage;
				}
				try {
					String needEncryptKey = LoginModuleUtils.generateShortRandomId();
					String url = buildCheckInviteUrl(needEncryptKey, null);
					String res = ServerAgentWrap.fetchWithDesKey(activity, url, needEncryptKey);
					SdkLogger.logDebug(LOG_TAG, "res: ", res);
					try {
						JSONObject resJson = new JSONObject(res);
						int errno = resJson.optInt("errno", -1);
						String errmsg = resJson.optString("errmsg", "");
						if(0 == errno) {
							JSONObject data = resJson.getJSONObject("data");
							// Only a result of 1 counts as activated; any other value, including a
							// missing one read as 0, leads to the input view. The flag is stored
							// under the value CookieUtils.getNickname returns.
							int result = data.optInt("result", 0);
							if(1 == result) {
								activated = true;
								ActivationCodeHelper.setUserActivated(activity, CookieUtils.getNickname(), true);
							}
							failed = false;
						} else {
							resultMessage = errmsg;
						}
					} catch (Throwable e) {
						e.printStackTrace();
						resultMessage = "解析服务器返回结果异常：" + e.getLocalizedMessage();
						SdkLogger.logError(LOG_TAG, "parse server ret error: ", e);
					}
				} catch (Throwable e) {
					e.printStackTrace();
					resultMessage = "请求发生异常： " + e.getLocalizedMessage();
					SdkLogger.logError(LOG_TAG, "checkUserActivationState error: ", e);
				}

				return resultMessage;
			}

			@Override
			protected void onPostExecute(String msg) {
				hideProgress();
				if(failed) {
					String message = "请求失败：";
					message += TextUtils.isEmpty(msg) ? "未知错误" : msg;
					// Retry hides the dialog and reruns the whole check, which may show the dialog
					// again with a new message; cancel and back both report not activated and
					// finish.
					showDialog(message, "取消", "重试", new DialogListener() {

						@Override
						public void onConfirm() {
							hideDialog();
							checkActivationState();
						}

						@Override
						public void onCancel() {
							notifyResult(false);
							activity.finish();
						}

						@Override
						public void onBackPressed() {
							hideDialog();
							notifyResult(false);
							activity.finish();
						}

					});
					return;
				}
				if(activated) {
					notifyResult(true);
					activity.finish();
				} else {
					showActivationView();
				}
			}

		}.execute();
	}

	/**
	 * Validation happens before any request: when offline a toast is shown and nothing is sent,
	 * and an empty code shows a prompt toast instead.
	 */
	private void submitActivationCode(final String activationCode) {
		if(!LoginModuleUtils.showToastIfOffline(activity, StringResources.getString(StringResources.StringKey.network_not_connected), null)) {
			return;
		}
		if(TextUtils.isEmpty(activationCode)) {
			ToastHelper.showShortToast(activity, "请输入激活码");
			return;
		}
		showProgress("处理中...");

		new AsyncTask<Void, Void, String>(){

			boolean activated = false;

			@Override
			protected String doInBackground(Void... params) {
				String resultMessage = null;
				try {
					String needEncryptKey = LoginModuleUtils.generateShortRandomId();
					String url = buildCheckInviteUrl(needEncryptKey, activationCode);
					String res = ServerAgentWrap.fetchWithDesKey(activity, url, needEncryptKey);
					SdkLogger.logDebug(LOG_TAG, "res: ", res);
					JSONObject resJson = new JSONObject(res);
					int errno = resJson.optInt("errno", -1);
					// Failure messages depend on the case. A nonzero errno gives errmsg followed
					// by errno in parentheses, so errmsg x with errno 5 gives x(5). A missing data
					// object gives a generic retry text, and a result other than 1 gives the data
					// errmsg or a default rejection text.
					if (0 == errno) {
						JSONObject data = resJson.optJSONObject("data");
						if (null != data) {
							int result = data.optInt("result", 0);
							if (1 == result) {
								activated = true;
								ActivationCodeHelper.setUserActivated(activity, CookieUtils.getNickname(), true);
							} else {
								resultMessage = data.optString("errmsg", "");
								if(TextUtils.isEmpty(resultMessage)) {
									resultMessage = "激活码验证未通过！";
								}
							}
						} else {
							resultMessage = "请求失败，请稍后再试...";
						}
					} else {
						resultMessage = resJson.optString("errmsg", "") + "(" + errno + ")";
					}
				} catch (Throwable e) {
					e.printStackTrace();
					resultMessage = "请求发生异常：" + e.getLocalizedMessage() + " 请稍后再试...";
					SdkLogger.logError(LOG_TAG, "submit error: ", e);
				}
				return resultMessage;
			}

			@Override
			protected void onPostExecute(String msg) {
				hideProgress();
				if(activated) {
					notifyResult(true);
					ToastHelper.showShortToast(activity, "激活成功");
					activity.finish();
					return;
				}
				msg = TextUtils.isEmpty(msg) ? "验证失败" : msg;
				ToastHelper.showShortToast(activity, msg);
			}

		}.execute();
	}

	/**
	 * Does nothing until onCreateControl creates the progress view; bringToFront keeps it above
	 * views added later, such as the input scroll view.
	 */
	private void showProgress(String msg) {
		if(null != progress) {
			progress.show(msg);
			progress.bringToFront();
		}
	}

	/**
	 * Sends the host a fixed JSON string whose activated field matches the argument.
	 */
	private void notifyResult(boolean isActivated) {
		SdkLogger.logDebug(LOG_TAG, "notifyResult: ", isActivated);
		String retStr = isActivated ? "{\"activated\" : true}" : "{\"activated\" : false}";
		((ActivityCallback) activity).execCallback(retStr);
	}

	/**
	 * The full-size dialog is created and added to rootLayout only once; later calls reuse it and
	 * replace its text, button labels and listener before showing it.
	 */
	private void showDialog(String msg, String leftBtnTxt, String rightBtnTxt, DialogListener listener) {
		if (null == dialogView) {
			dialogView = new WhiteDialogViewWithShade(activity);
			rootLayout.addView(dialogView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		dialogView.getDlgView().setText(msg);
		dialogView.getDlgView().setLeftButtonText(leftBtnTxt);
		dialogView.getDlgView().setRightButtonText(rightBtnTxt);
		dialogView.getDlgView().setListener(listener);
		dialogView.setVisibility(View.VISIBLE);
	}

	private class ActivationControl extends BaseActivityControl {

		public ActivationControl(ActivityContainer activity) {
			super(activity);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);

			rootLayout = new ResizeRelativeLayout(activity);
			RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			rootLayout.setLayoutParams(rootLayoutParams);

			progress = new ManualLoginProgress(activity, null);
			rootLayout.addView(progress);
			progress.hide();

			activity.setContentView(rootLayout);

			checkActivationState();
		}

		@Override
		public void onBackPressedControl() {
			// Back is ignored while progress is visible, forwarded to the dialog view while it is
			// showing, and otherwise handled by the base control.
			if (null != progress && progress.isShow()) {
				return;
			}
			if(isDialogShowing()) {
				dialogView.onBackPressed();
				return;
			}
			super.onBackPressedControl();
		}

		@Override
		public void onDestroyControl() {
			notifyResult(false);
			super.onDestroyControl();
		}
	}
}
