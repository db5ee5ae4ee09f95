/*
 * Runs the mobile payment password management page and reports its outcome to whoever started it.
 * The page calls forgetMobilePwd, gotoSetMobilePwd or modifyMobilePwd. Each one checks the
 * network, registers SetResultReceiver and starts the matching sub-flow through QcoinUtil using
 * SessionStore credentials. A result broadcast updates SessionStore.hasMobilePwd, shows a toast
 * and unregisters the receiver. Leaving by back press or through code 1008 sends a man_state
 * derived from hasMobilePwd, together with mErrorModel, to mCaller and then finishes the flow
 * under mStartTag.
 */
package com.zentero.qcoinpay.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.framework.Logger;
import com.zentero.framework.http.NetworkUtil;
import com.zentero.framework.http.RequestManager;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.callback.MimaManCallback;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.session.SessionStore;
import com.zentero.qcoinpay.bindmobile.MimaManPage;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.ToastUtil2;

public class MimaManAct implements ActView, MimaManCallback {
	private MimaManPage mMainPage;
	private QcoinActivity mContainer;
	private static final String TAG = "MimaAct";
	private int mStartTag;
	/**
	 * Read from the "man_caller" extra in onCreate; handleExit uses it as the target of the
	 * outgoing broadcast.
	 */
	private String mCaller;
	private SetResultReceiver mSetReceiver;// 设置结果广播接收器
	/**
	 * Written by the back-key paths and by the receiver, and read only when handleExit attaches it
	 * to the outgoing intent.
	 */
	private ErrorModel mErrorModel;

	public MimaManAct(QcoinActivity activity) {
		mContainer = activity;
		mErrorModel = new ErrorModel();
	}

	private void registResultReceiver() {
		try {
			// The action is the package name followed by "man_is_caller", the same caller string
			// passed to QcoinUtil in setMobilePwd and modifyMobilePwd.
			IntentFilter filter = new IntentFilter(mContainer.getPackageName() + "man_is_caller");
			// The instance lives until unregistResultReceiver clears it, so a second action before
			// any result reuses the same object.
			if (mSetReceiver == null) {
				mSetReceiver = new SetResultReceiver();
			}
			// 针对 Android 13 注册广播时显式设置 RECEIVER_NOT_EXPORTED
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContainer.registerReceiver(mSetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContainer.registerReceiver(mSetReceiver, filter);
			}
			Logger.log(TAG, "registResultReceiver succ.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setMobilePwd(boolean ifReset) {
		// ifReset is true when reached from forgetMobilePwd and false from gotoSetMobilePwd.
		QcoinUtil.setMobilePwd(mContainer, SessionStore.sessionToken, SessionStore.loginName, SessionStore.userId,
				ifReset, "man_is_caller", "");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mMainPage.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mMainPage = new MimaManPage(mContainer, this);
		mContainer.setContentView(mMainPage.getRootFrame());
		mStartTag = mContainer.getStartTag();
		mCaller = mContainer.getIntent().getStringExtra("man_caller");
	}

	@Override
	public void onDestroy() {
		// Covers the case where no result ever arrived; the null check in unregistResultReceiver
		// makes a repeat call harmless.
		unregistResultReceiver();
		if (mMainPage != null) {
			mMainPage.dismissDialog();
		}
	}

	@Override
	public void onFinish() {
		if (mMainPage != null) {
			mMainPage.dismissDialog();
		}
		if (mMainPage != null && mMainPage.isProgressShowing()) {
			mMainPage.dismissProgress();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back while loading cancels every request tied to the container and records code
			// 1300, but stays on the page. That error goes out only with a later handleExit.
			if (mMainPage != null && mMainPage.isProgressShowing()) {
				mMainPage.dismissProgress();
				RequestManager.cancelAll(mContainer);
				mErrorModel.errorType = BlankAct.ErrorSource.PC;
				mErrorModel.code = Integer.toString(1300);
				mErrorModel.detail = StringResources.getString(StringResources.StringKey.user_cancel_loading);
			} else if (mMainPage != null && mMainPage.isHiddenLayoutShowing()) {
				mMainPage.hideLayout();
			} else {
				goBack();
			}
			return true;
		}
		return false;
	}

	@Override
	public void forgetMobilePwd() {
		Logger.log(TAG, "enter forgetMobilePwd");
		// Checking the network before registering means no receiver is left registered when
		// nothing was started.
		if (!NetworkUtil.isNetworkAvailable(mContainer)) {
			ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.error_net_work));
			return;
		}
		// 注册设置结果广播接收器
		registResultReceiver();
		setMobilePwd(true);
	}

	@Override
	public void goBack() {
		mErrorModel.errorType = BlankAct.ErrorSource.PC;
		mErrorModel.code = Integer.toString(1400);
		mErrorModel.detail = StringResources.getString(StringResources.StringKey.user_exit);
		handleExit();
	}

	@Override
	public void gotoSetMobilePwd() {
		Logger.log(TAG, "enter gotoSetMobilePwd");
		if (!NetworkUtil.isNetworkAvailable(mContainer)) {
			ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.error_net_work));
			return;
		}
		// 注册设置结果广播接收器
		registResultReceiver();
		setMobilePwd(false);
	}

	@Override
	public void handleExit() {
		Logger.log(TAG, "handleExitSDK" + " hasMP : " + SessionStore.hasMobilePwd);
		Intent intent = new Intent();
		// hasMobilePwd "Y" gives 700, "N" gives 800, and anything else, including null, gives 900.
		if ("Y".equals(SessionStore.hasMobilePwd)) {
			intent.putExtra("man_state", 700);
		} else if ("N".equals(SessionStore.hasMobilePwd)) {
			intent.putExtra("man_state", 800);
		} else {
			intent.putExtra("man_state", 900);
		}
		PayUtils.attachErrorExtras(intent, mErrorModel);
		// The error extras are attached first, so the broadcast to mCaller carries both the state
		// and the error before the flow is finished.
		PayUtils.sendActionBroadcast(mContainer, intent, mCaller);
		RootActivity.finishFlow(mStartTag, false);
	}

	@Override
	public void modifyMobilePwd() {
		Logger.log(TAG, "enter modifyMobilePwd");
		if (!NetworkUtil.isNetworkAvailable(mContainer)) {
			ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.error_net_work));
			return;
		}
		// 注册设置结果广播接收器
		registResultReceiver();
		QcoinUtil.gotoMobilePwdConfirm(mContainer, SessionStore.sessionToken, SessionStore.loginName, SessionStore.userId, "man_is_caller");
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	private void unregistResultReceiver() {
		Logger.log(TAG, "enter unregistResultReceiver");
		if (mSetReceiver != null) {
			try {
				mContainer.unregisterReceiver(mSetReceiver);
				// Cleared only after a successful unregister, so a later onDestroy skips the call.
				mSetReceiver = null;
				Logger.log(TAG, "unregistResultReceiver succ.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 注册设置手机支付密码结果接收器
	private class SetResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle params = intent.getExtras();
			// A missing set_state reads as 0 and ends in the unknown-case toast.
			int setState = params.getInt("set_state");
			mErrorModel.code = params.getString("pc_error_code");
			mErrorModel.message = params.getString("uc_error_code");
			mErrorModel.detail = params.getString("error_msg");

			Logger.log(TAG, "SetResultReceiver setState " + setState);
			Logger.log(TAG, "SetResultReceiver mPCErrorCode " + mErrorModel.code);
			Logger.log(TAG, "SetResultReceiver mUCErrorCode " + mErrorModel.message);
			Logger.log(TAG, "SetResultReceiver mErrorMsg " + mErrorModel.detail);

			// A PC code takes precedence over a UC code; when both are empty, errorType keeps
			// whatever value it had before.
			if (!TextUtils.isEmpty(mErrorModel.code)) {
				mErrorModel.errorType = BlankAct.ErrorSource.PC;
			} else if (!TextUtils.isEmpty(mErrorModel.message)) {
				mErrorModel.errorType = BlankAct.ErrorSource.UC;
			}
			// 1008 exits at once, skipping the toast and the unregister below; the receiver then
			// stays registered until onDestroy.
			if ("1008".equals(mErrorModel.code)) {
				handleExit();
				return;
			}
			// Only 300 refreshes the page. Both 300 and 400 set hasMobilePwd to "Y", so a later
			// handleExit reports man_state 700.
			if (setState == 300) {
				ToastUtil2.showShortToast(mContainer,
						StringResources.getString(StringResources.StringKey.set_mobile_pwd_succ_toast));
				Logger.log(TAG, "SET_PWD_SUCCESS.");
				SessionStore.hasMobilePwd = "Y";
				mMainPage.refresh(true);
			} else if (setState == 400) {
				ToastUtil2.showShortToast(mContainer,
						StringResources.getString(StringResources.StringKey.reset_mobile_pwd_succ_toast));
				Logger.log(TAG, "RESET_PWD_SUCCESS.");
				SessionStore.hasMobilePwd = "Y";
			} else if (setState == 500) {
				ToastUtil2.showShortToast(mContainer,
						StringResources.getString(StringResources.StringKey.set_mobile_pwd_fail_toast));
				Logger.log(TAG, "SET_PWD_FAIL.");
			} else if (setState == 600) {
				ToastUtil2.showShortToast(mContainer,
						StringResources.getString(StringResources.StringKey.reset_mobile_pwd_fail_toast));
				Logger.log(TAG, "RESET_PWD_FAIL.");
			} else if (setState == 1900) {
				ToastUtil2.showShortToast(mContainer,
						StringResources.getString(StringResources.StringKey.error_net_work));
				Logger.log(TAG, "ERROR_NET_WORK.");
			} else {
				ToastUtil2.showShortToast(mContainer,
						StringResources.getString(StringResources.StringKey.set_mobile_pwd_unknown_toast));
				Logger.log(TAG, "未知情况.");
			}
			// 注销设置结果广播接收器
			unregistResultReceiver();
		}
	}
}
