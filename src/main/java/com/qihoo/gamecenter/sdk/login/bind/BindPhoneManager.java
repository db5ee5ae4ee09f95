/*
 * Drives the phone-binding screen as a small state machine hosted by an Activity that must also
 * implement ActivityCallback. createView builds a full-screen layout with a centred content area.
 * init then creates one shared progress view plus the phone-number and SMS-code dialogs, choosing
 * each dialog's variant from the dialog type and the orientation. Each dialog gets this manager as
 * its BindPhoneStateListener. onStateChanged hides the keyboard and then swaps which dialog fills
 * the content area, starts a verification, or on error reports a JSON result to the Activity and
 * finishes it.
 */
package com.qihoo.gamecenter.sdk.login.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.login.bind.util.BindUtils;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.BindPhoneStateListener;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.BindViewId;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyPhoneNumberDialog;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyPhoneNumberDialogLandscape;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyPhoneNumberDialogPayPopup;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyPhoneNumberDialogPopup;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyProgress;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifySMSCodeDialog;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifySMSCodeDialogPopup;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneManager implements BindPhoneStateListener {

	public static final int STATE_START = 1;
	public static final int STATE_SHOW_PHONE = 2;
	public static final int STATE_VERIFY_PHONE = 3;

	private static final String TAG = "BindPhoneManager";
	/**
	 * Last state handed to onStateChanged; stays 0 until init runs, and any value is stored,
	 * including ones the switch does not handle.
	 */
	private int uiState = 0;
	/**
	 * Selects dialog variants: 3 (the default) is the full dialog, or its landscape variant when
	 * landscape is set; 2 is the pay popup; anything else is the plain popup. Only the SMS dialog
	 * treats 3 and other values alike.
	 */
	private int dialogType = 3;
	private Activity activity;
	private Intent intent;
	private String insdkVersion;
	private LinearLayout contentLayout;
	private VerifyPhoneNumberDialog phoneDialog;
	private VerifySMSCodeDialog smsDialog;
	private VerifyProgress progressView;
	public ResizeRelativeLayout mainLayout;
	private boolean fromLogin = false; // 绑定手机号是否来自登录后验证。默认否
	private boolean landscape; // 是否是横屏

	/**
	 * The context must be an Activity or the cast fails; landscape defaults to true when the
	 * screen_orientation extra is absent.
	 */
	public BindPhoneManager(Context context, Intent intent_) {
		activity = (Activity) context;
		intent = intent_;
		insdkVersion = intent
				.getStringExtra("insdk_version");
		fromLogin = intent.getBooleanExtra(BindUtils.FROM_LOGIN_EXTRA, false);
		landscape = intent.getBooleanExtra(
				"screen_orientation", true);
	}

	/**
	 * Must run before the other methods, because init adds the progress view to mainLayout and the
	 * show methods fill contentLayout; returns the root view for the caller to attach.
	 */
	public View createView(int type) {
		dialogType = type; // 第一步，赋值

		mainLayout = new ResizeRelativeLayout(activity);
		mainLayout.setId(BindViewId.MAIN_LAYOUT_ID.ordinal());
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams linearLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

		contentLayout = new LinearLayout(activity);
		contentLayout.setLayoutParams(linearLayout);
		mainLayout.addView(contentLayout);

		init();
		return mainLayout;
	}

	public void init() {

		{
			placeholder();
		}

		// The progress view is built first because both dialog builders pass this instance to
		// setVerifyProgress; built later, they would pass null.
		createProgressView();
		createPhoneDialog();
		createSmsDialog();

		// Keeps the keyboard hidden on entry and lets the window shrink when the keyboard appears,
		// so the centred dialog stays visible.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// STATE_START goes through goToStart to STATE_SHOW_PHONE, which shows the phone dialog.
		// The nested call sets uiState to 2 first, so uiState ends at STATE_START (1).
		onStateChanged(STATE_START, null);
	}

	private void placeholder() {
	}

	private void createPhoneDialog() {
		// 区分横竖屏；类型 2 为支付弹窗
		if (landscape && dialogType == 3){
			phoneDialog = new VerifyPhoneNumberDialogLandscape(activity,
					insdkVersion, intent, this);
		} else {
			if (dialogType == 3) {
				phoneDialog = new VerifyPhoneNumberDialog(activity, insdkVersion,
						intent, this);
			} else if (dialogType == 2) {
				phoneDialog = new VerifyPhoneNumberDialogPayPopup(activity,
						insdkVersion, intent, this);
			} else {
				phoneDialog = new VerifyPhoneNumberDialogPopup(activity,
						insdkVersion, intent, this);
			}
		}

		// Every variant shares the one progress view and starts with the default tip text, which
		// setTipText can replace later.
		phoneDialog.setVerifyProgress(progressView);
		phoneDialog.setTipText(StringResources
				.getString(StringResources.StringKey.bind_phone_comment2));
	}

	private void createProgressView() {
		progressView = new VerifyProgress(activity, insdkVersion);
		progressView.setBackgroundDrawable(null);
		progressView.hide();
		mainLayout.addView(progressView);
	}

	private void createSmsDialog() {
		if (dialogType == 2) {
			smsDialog = new VerifySMSCodeDialogPopup(activity, insdkVersion,
					intent, this);
		} else {
			smsDialog = new VerifySMSCodeDialog(activity, insdkVersion, intent,
					this);
		}

		smsDialog.setVerifyProgress(progressView);
	}

	private void goToStart() {
		onStateChanged(STATE_SHOW_PHONE, null);
	}

	private void showPhoneDialog(Map<String, String> res) {
		if (phoneDialog == null) {
			createPhoneDialog();
		}

		// Clearing first keeps exactly one dialog in the content area when switching between the
		// phone and SMS steps.
		contentLayout.removeAllViews();
		contentLayout.addView(phoneDialog, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		phoneDialog.show(res);
	}

	private void showSmsCodeDialog(Map<String, String> res) {
		if (smsDialog == null) {
			createSmsDialog();
		}

		contentLayout.removeAllViews();
		contentLayout.addView(smsDialog, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		smsDialog.show(res);
	}
	
	private void closeWithCallback() {
		
		contentLayout.removeAllViews();
		((ActivityCallback) activity).execCallback(null);
		activity.finish();
	}

	@Override
	public void onStateChanged(int newState, Map<String, String> extra) {
		// Forwards with errno -1.
		onStateChanged(newState, -1, extra);
	}

	@Override
	public void onStateChanged(int newState, int errno, Map<String, String> extra) {
		// Runs on every transition, including states the switch ignores.
		LoginModuleUtils.hideKeyboardWithFlagTwo(activity);

		switch (newState) {

		case STATE_START:
			goToStart();
			break;

		case STATE_SHOW_PHONE:
			showPhoneDialog(null);

			break;

		case STATE_VERIFY_PHONE:
			// Verification runs only once a phone dialog exists; otherwise the state is just
			// recorded.
			if (phoneDialog != null) {
				phoneDialog.verifyPhoneNumber();
			}

			break;

		case 4: // 显示短信验证码界面
			showSmsCodeDialog(extra);
			break;

		case 5: { // 校验短信验证码
			if (smsDialog != null) {
				smsDialog.verifySMSCode();
			}

			break;
		}

		case 7: { // 出错：回调错误结果并关闭

			// Resets the stored flag keyed by the current nickname to false before reporting.
			BindUtils.setFlag(activity, CookieUtils.getNickname(), false);

			ActivityCallback callback = (ActivityCallback) activity;
			String result = null;
			// extra must carry a numeric errno, because Integer.valueOf throws otherwise; a null
			// extra yields the fixed 400 error.
			if (extra != null) {
				result = LoginModuleUtils.buildErrorJson(
						Integer.valueOf(extra.get("errno")),
						extra.get("errmsg"));
			} else {
				result = LoginModuleUtils
						.buildErrorJson(400, "http request exception");
			}

			if (phoneDialog != null) {
				phoneDialog.hide();
			}

			if (smsDialog != null) {
				smsDialog.hide();
			}

			// The Activity receives the error JSON and is then finished, which ends the flow.
			callback.execCallback(result.toString());
			activity.finish();
			break;
		}

		default:
			break;
		}

		// Set after the switch, so a nested transition made inside it is overwritten by this outer
		// state.
		uiState = newState;
	}

	private void reportError(String errno, String errmsg) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("errno", errno);
		map.put("errmsg", errmsg);
		onStateChanged(7, map);
	}

	@Override
	public int getUiState() {
		return uiState;
	}

	/**
	 * Only dialogs already built receive the listener, so call this after createView.
	 */
	public void addListener(BindResultListener listener) {
		if (phoneDialog != null) phoneDialog.addListener(listener);
		if (smsDialog != null) smsDialog.addListener(listener);
	}

	/**
	 * Does nothing before the phone dialog exists; after that it replaces the default tip set at
	 * creation.
	 */
	public void setTipText(String text) {
		if (phoneDialog != null) phoneDialog.setTipText(text);
	}
}
