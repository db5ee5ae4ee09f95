/*
 * Collects a password token from the keyboard view, sends it for verification and, on success,
 * opens a new container showing MimaSetAct with the returned token and a SetMPProcessModel.
 * onCreate reads qid and the two cookies from the launching intent and builds that model. The
 * model is fixed to reset mode, the "man_is_caller" channel, the container's start tag and
 * keepstart "N". Results of the request arrive in mVerifyMobilePwdHandler. Network errors and back
 * presses fill mErrorModel, broadcast it and finish the flow started under the container's start
 * tag.
 */
package com.zentero.qcoinpay.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.zentero.framework.Logger;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.controller.PageController;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.bindmobile.MimaConfirmPage;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;
import com.zentero.qcoinpay.utils.ToastUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class MimaConfirmAct implements ActView, PageController {

	private MimaConfirmPage mMainPage;
	private QcoinActivity mContainer;
	private static final String TAG = "MimaConfirmAct";
	private String qid;
	private String qcookie;
	private String tcookie;
	private String mIfReset;
	private String caller;
	private String keepstart;
	private int mStartTag;
	/**
	 * Carries ifReset, caller, start tag and keepstart to MimaSetAct, which reads them back to
	 * choose the broadcast target and which flow to finish.
	 */
	private SetMPProcessModel model;
	private ErrorModel mErrorModel;

	public MimaConfirmAct(QcoinActivity activity) {
		mContainer = activity;
		mErrorModel = new ErrorModel();
	}

	/**
	 * Receives the outcome of the request started in getToken; each callback first dismisses the
	 * progress overlay that getToken showed.
	 */
	private QcoinBaseResponseHandler mVerifyMobilePwdHandler = new QcoinBaseResponseHandler() {

		@Override
		public void onFailed(String result_code, String err_show_type, String result_msg) {
			mMainPage.dismissProgress();
			// 如果没有错误提示,则使用统一提示
			String errMsg = StringResources.getString(StringResources.StringKey.input_legal_pwd);
			if (!TextUtils.isEmpty(result_msg)) {
				errMsg = result_msg;
			}

			mErrorModel.errorType = BlankAct.ErrorSource.PC;
			mErrorModel.detail = errMsg;
			mErrorModel.code = result_code;

			// Only 1008 shows the error with style "3" and then ends the flow without a broadcast;
			// 2545, 2544 and every other code show style "2" and leave the page open.
			if ("1008".equals(result_code)) {
				mMainPage.showError(err_show_type, "3", errMsg);
				handleExit();
			} else if ("2545".equals(result_code)) {
				mMainPage.showError(err_show_type, "2", errMsg);
			} else if ("2544".equals(result_code)) {
				mMainPage.showError(err_show_type, "2", errMsg);
			} else {
				mMainPage.showError(err_show_type, "2", errMsg);
			}
		}

		@Override
		public void onNetWorkError(int errorCode, String errorMsg) {
			mMainPage.dismissProgress();
			Logger.log(TAG, "onNetWorkError errorCode " + errorCode + " errorMsg " + errorMsg);
			String err = StringResources.getString(StringResources.StringKey.request_setpwd_fail);
			if (!TextUtils.isEmpty(errorMsg)) {
				err = errorMsg;
			}
			mErrorModel.errorType = BlankAct.ErrorSource.PC;
			mErrorModel.code = Integer.toString(errorCode);
			mErrorModel.detail = err;
			// Passing false skips the toast, so the user sees no message here; the error goes out
			// only through the broadcast before the flow is finished.
			handleError(false);
		}

		@Override
		public void onSuccessed(JSONObject record) {
			mMainPage.dismissProgress();
			// If the record has no "token" key, the exception is only printed and the next page
			// still opens with a null verify_code_token.
			String verify_code_token = null;
			try {
				verify_code_token = record.getString("token");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			gotoSetMobilePwd(verify_code_token);
		}

	};

	@Override
	public ViewGroup getRootViewGroup() {
		return mMainPage.getRootFrame();
	}

	/**
	 * Shows the overlay before sending so the handler's dismissProgress has something to close.
	 * qid, qcookie and tcookie are set in onCreate, so this must run after it.
	 */
	public void getToken(TokenKeyboardView view) {
		mMainPage.showProgressOverlay();
		view.getToken(mContainer, mVerifyMobilePwdHandler, "modifyyaphonepwd", qid, qcookie, tcookie);
	}

	@Override
	public void goBack() {
		mErrorModel.errorType = BlankAct.ErrorSource.PC;
		// Code 1400 goes with the user_exit text. handleError broadcasts the model and then
		// unwinds the stack.
		mErrorModel.code = Integer.toString(1400);
		mErrorModel.detail = StringResources.getString(StringResources.StringKey.user_exit);
		handleError(false);
	}

	@Override
	public void gotoConfirmMobilePwd(String pwd) {
		Intent intentSet = new Intent(mContainer, QcoinActivity.class);
		mContainer.startActivity(intentSet);
	}

	@Override
	public void handleExit() {
		// Finishes without broadcasting, unlike handleError; the 1008 path reaches it after
		// storing the error in mErrorModel.
		RootActivity.finishFlow(mContainer.getStartTag(), false);
	}

	private void gotoSetMobilePwd(String verify_code_token) {
		Intent intentSet = new Intent(mContainer, QcoinActivity.class);
		// MimaSetAct.onCreate reads back verify_code_token and set_mp_process_model, while
		// pagetype selects which ActView the new container hosts.
		intentSet.putExtra("verify_code_token", verify_code_token);
		intentSet.putExtra("pagetype", MimaSetAct.class.getName());
		intentSet.putExtra("set_mp_process_model", model);
		mContainer.startActivity(intentSet);
	}

	private void handleError(boolean needToast) {
		// Every caller in this file passes false, so in practice only the broadcast and finishFlow
		// run.
		if (needToast && !TextUtils.isEmpty(mErrorModel.detail)) {
			ToastUtil2.showShortToast(mContainer, mErrorModel.detail);
		}
		handleErrorBroadcast();
		RootActivity.finishFlow(mContainer.getStartTag(), false);
	}

	private void handleErrorBroadcast() {
		// mIfReset is always "Y" after onCreate, so the reset flag sent here is true.
		ErrorBroadcaster.sendErrorBroadcast(mContainer, mErrorModel, "Y".equals(mIfReset), caller);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mMainPage.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView below, otherwise the platform
		// throws.
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.qid = mContainer.getIntent().getStringExtra("qid");
		this.qcookie = mContainer.getIntent().getStringExtra("qcookie");
		this.tcookie = mContainer.getIntent().getStringExtra("tcookie");
		mStartTag = mContainer.getStartTag();
		mIfReset = "Y";
		caller = "man_is_caller";
		keepstart = "N";
		model = new SetMPProcessModel(mIfReset, caller, mStartTag, keepstart);

		mMainPage = new MimaConfirmPage(mContainer, this, this);
		mContainer.setContentView(mMainPage.getRootFrame());
	}

	@Override
	public void onDestroy() {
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
		// Only the first back event counts; held-key repeats return false. Back closes the
		// keyboard first, then the hidden layout, and only then exits through goBack with code
		// 1400. Returning true stops the container's default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mMainPage != null && mMainPage.isKeyboardShowing()) {
				mMainPage.hideKeyboard();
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
	public void onPause() {

	}

	@Override
	public void onResume() {
		mMainPage.refresh(false);
		// The Handler binds to the looper of the thread running onResume. It fires
		// triggerEditClick 200 ms after the refresh.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mMainPage.triggerEditClick();
			}
		}, 200);
	}

}
