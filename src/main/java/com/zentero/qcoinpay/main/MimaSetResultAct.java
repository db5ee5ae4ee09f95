/*
 * Shows the result page after a mobile payment password is set. onCreate builds a
 * MimaSetResultPage and reads the SetMPProcessModel extra; onResume and configuration changes
 * scroll the page to the top after 200 ms. Back, goBack and handleExit all end the same way: a
 * success broadcast using the model's reset flag and broadcast name, then RootActivity.finishFlow
 * with its start tag and keep-start flag. onCreate must run first, because the other callbacks use
 * mMainPage and mModel.
 */
package com.zentero.qcoinpay.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.controller.ResultPageController;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.ui.bindmobile.MimaSetResultPage;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;

public class MimaSetResultAct implements ActView, ResultPageController {
	private QcoinActivity mContainer;
	private MimaSetResultPage mMainPage;
	private SetMPProcessModel mModel;


	public MimaSetResultAct(QcoinActivity container) {
		this.mContainer = container;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 设置无标题
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mMainPage = new MimaSetResultPage(mContainer, this);
		mContainer.setContentView(mMainPage.getRootFrame());
		mModel = (SetMPProcessModel) mContainer.getIntent().getExtras().getParcelable("set_mp_process_model");
	}

	@Override
	public void onResume() {
		autoScrollToTop(200);
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onFinish() {

		if (null != mMainPage && mMainPage.isProgressShowing()) {
			mMainPage.dismissProgress();
		}
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mMainPage.onConfigurationChanged(newConfig);
		autoScrollToTop(200);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean consumed = false;
		// Only the first back press acts, and it always exits through handleExit, so leaving this
		// page reports success, never an error.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			consumed = true;
		}

		return consumed;
	};

	@Override
	public void goBack() {
		handleExit();
	}

	@Override
	public void handleExit() {
		ErrorBroadcaster.broadcastSuccess(mContainer, mModel.isIfReset(), mModel.getBroadName());
		RootActivity.finishFlow(mModel.getStartTag(), mModel.isKeepStart());
	}

	private void autoScrollToTop(int delay) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mMainPage.scrollToTop();
			}
		}, delay);
	}

}
