/*
 * Shows the page for entering a new mobile payment password, using the verify token and
 * SetMPProcessModel that MimaConfirmAct puts in the launching intent. When the page supplies a
 * password, gotoConfirmMobilePwd passes it on with the token and model to a new container showing
 * MimaSetConfirmAct. Back presses and exits broadcast mErrorModel and finish the flow, with every
 * routing choice taken from the model.
 */
package com.zentero.qcoinpay.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.controller.PageController;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.bindmobile.MobilePwdSetPage;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;

public class MimaSetAct implements ActView, PageController {
	private MobilePwdSetPage mMainPage;
	private QcoinActivity mContainer;
	/**
	 * Stays null until onCreate; it is forwarded unchanged to the next page.
	 */
	private String mVerifyCodeToken = null;
	private SetMPProcessModel mModel;
	private ErrorModel mErrorModel;

	public MimaSetAct(QcoinActivity activity) {
		mContainer = activity;
		mErrorModel = new ErrorModel();
	}

	@Override
	public ViewGroup getRootViewGroup() {
		return mMainPage.getRootFrame();
	}

	@Override
	public void goBack() {
		mErrorModel.errorType = BlankAct.ErrorSource.PC;
		mErrorModel.code = Integer.toString(1400);
		mErrorModel.detail = StringResources.getString(StringResources.StringKey.user_exit);
		handleExit();
	}

	@Override
	public void gotoConfirmMobilePwd(String pwd) {
		Intent intentSet = new Intent(mContainer, QcoinActivity.class);
		intentSet.putExtra("mobile_pwd", pwd);
		intentSet.putExtra("verify_code_token", mVerifyCodeToken);
		intentSet.putExtra("pagetype", MimaSetConfirmAct.class.getName());
		intentSet.putExtra("set_mp_process_model", mModel);
		mContainer.startActivity(intentSet);
	}

	@Override
	public void handleExit() {
		// The reset flag, broadcast name, start tag and keepstart all come from mModel, so this
		// needs onCreate to have read a set_mp_process_model extra.
		ErrorBroadcaster.sendErrorBroadcast(mContainer, mErrorModel, mModel.isIfReset(), mModel.getBroadName());
		RootActivity.finishFlow(mModel.getStartTag(), mModel.isKeepStart());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mMainPage.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mMainPage = new MobilePwdSetPage(mContainer, this);
		mContainer.setContentView(mMainPage.getRootFrame());
		Bundle extras = mContainer.getIntent().getExtras();
		mVerifyCodeToken = extras.getString("verify_code_token");
		// Read after setContentView, so mModel is still null while the page is being built.
		mModel = extras.getParcelable("set_mp_process_model");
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
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back closes the keyboard first, then the hidden layout, and only then exits with
			// code 1400. Repeats of a held key are not consumed.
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
	public void onResume() {
		mMainPage.refresh(false);
		// Clicks into the edit field 200 ms after the refresh, on the thread that ran onResume.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mMainPage.triggerEditClick();
			}
		}, 200);
	}

	@Override
	public void onPause() {

	}
}
