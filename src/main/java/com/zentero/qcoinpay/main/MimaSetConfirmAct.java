/*
 * Runs the confirm step of setting a mobile payment password. onCreate builds a MimaSetConfirmPage
 * and reads the new password, an optional verification token and a SetMPProcessModel from the
 * intent extras. The page then calls clickSetMobilePwd, which posts a form to
 * ApiUrls.SET_MOBILE_PWD. On success a toast appears, and 3 s later success is broadcast and
 * RootActivity.finishFlow is called. Failures are stored in mErrorModel and shown on the page, and
 * handleExit broadcasts whatever mErrorModel holds. onCreate must run before any other callback,
 * since they all dereference mMainPage or mModel.
 */
package com.zentero.qcoinpay.main;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.zentero.framework.Logger;
import com.zentero.framework.http.RequestParams;
import com.zentero.framework.http.RequestManager;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.SecureHttpRequest;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.common.StringResources.StringKey;
import com.zentero.qcoinpay.controller.PageController;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.main.BlankAct.ErrorSource;
import com.zentero.qcoinpay.payview.customview.QihooPayToastDialog;
import com.zentero.qcoinpay.ui.bindmobile.MimaSetConfirmPage;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;
import com.zentero.qcoinpay.utils.ToastUtil2;

import org.json.JSONObject;

public class MimaSetConfirmAct implements ActView, PageController {
	private QcoinActivity mContainer;
	private static final String TAG = "MimaSetConfirmAct";
	private MimaSetConfirmPage mMainPage;
	/**
	 * These are read once in onCreate from the extras "mobile_pwd", "verify_code_token" and
	 * "set_mp_process_model". mModel supplies the reset flag, broadcast name, start tag and
	 * keep-start flag that every exit path passes on.
	 */
	private String mMobilePwd;
	private String mVerifyCodeToken;
	private SetMPProcessModel mModel;
	private QihooPayToastDialog toastDialog;

	/**
	 * Created in the constructor and overwritten by a back-press cancel, a server failure or a
	 * network error. handleExit broadcasts it, so it reports the last one that happened.
	 */
	private ErrorModel mErrorModel;

	public MimaSetConfirmAct(QcoinActivity container) {
		this.mContainer = container;
		mErrorModel = new ErrorModel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature to be called before setContentView.
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mMainPage = new MimaSetConfirmPage(mContainer, this);
		mContainer.setContentView(mMainPage.getRootFrame());
		Bundle extras = mContainer.getIntent().getExtras();
		mMobilePwd = extras.getString("mobile_pwd");
		mVerifyCodeToken = extras.getString("verify_code_token");
		mModel = (SetMPProcessModel) extras.getParcelable("set_mp_process_model");
	}

	@Override
	public void onResume() {
		if (!(mMainPage.isProgressShowing() || mMainPage.isHiddenLayoutShowing())) { // 没有
			// loading框显示的时候再滚屏
			autoScrollToTop(200);
			autoShowKeyBoard(200);
		}
	}

	@Override
	public void onPause() {

	}

	@Override
	public void goBack() {
		mContainer.finish();
	}

	@Override
	public void handleExit() {
		// Broadcasts mErrorModel as the flow's outcome, tagged with the model's reset flag and
		// broadcast name, then finishes the flow.
		ErrorBroadcaster.sendErrorBroadcast(mContainer, mErrorModel, mModel.isIfReset(), mModel.getBroadName());
		RootActivity.finishFlow(mModel.getStartTag(), mModel.isKeepStart());
	}

	@Override
	public void onFinish() {

		// Removing the pending dismissRunable keeps the success broadcast and finishFlow from
		// firing after this screen is finishing. The toast and page dialogs are closed so none
		// outlives the activity.
		handler.removeCallbacks(dismissRunable);
		if (null != toastDialog) {
			toastDialog.dismiss();
		}
		if (null != mMainPage) {
			mMainPage.dismissDialog();
		}
		if (null != mMainPage && mMainPage.isProgressShowing()) {
			mMainPage.dismissProgress();
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(dismissRunable);
		if (null != toastDialog) {
			toastDialog.dismiss();
		}
		if (null != mMainPage) {
			mMainPage.dismissDialog();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The page first reacts to the new configuration, then re-lays itself out; after 200 ms it
		// scrolls back to the top.
		mMainPage.onConfigurationChanged(newConfig);
		mMainPage.adjustLayout(newConfig);
		autoScrollToTop(200);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean consumed = false;
		// Only the first back press acts, and it is handled in priority order. A visible progress
		// overlay cancels all requests for this container and records cancel code 1300 for a later
		// handleExit. Otherwise back hides the keyboard, then the hidden layout, and only when
		// neither is showing does it finish the activity. Every back press is consumed; other keys
		// return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mMainPage != null && mMainPage.isProgressShowing()) {
				mMainPage.dismissProgress();
				RequestManager.cancelAll(mContainer);
				mErrorModel.errorType = ErrorSource.PC;
				mErrorModel.code = Integer.toString(1300);
				mErrorModel.detail = StringResources
						.getString(StringKey.user_cancel_loading);
			} else if (null != mMainPage && mMainPage.isKeyboardShowing()) {
				mMainPage.hideKeyboard();
			} else if (null != mMainPage && mMainPage.isHiddenLayoutShowing()) {
				mMainPage.hideLayout();
			} else {
				goBack();
			}
			consumed = true;
		}

		return consumed;
	};

	@Override
	public void clickSetMobilePwd(String rePwd, String oldPwdMd5) {
		// Showing the overlay first makes a back press during the request count as a cancel in
		// onKeyDown.
		mMainPage.showProgressOverlay();
		Logger.log(TAG, "enter clickSetMobilePwd");
		Logger.log(TAG, "ifReset : " + mModel.isIfReset());
		RequestParams params = new RequestParams();
		params.put("type", "setyaphonepwd");
		params.put("phonepwd_orgi", oldPwdMd5);
		params.put("phonepwd", mMobilePwd);
		params.put("re_phonepwd", rePwd);
		// The token is sent only when it is neither null nor empty.
		if (!TextUtils.isEmpty(mVerifyCodeToken)) {
			params.put("token", mVerifyCodeToken);
		}
		params.put("reset_flag",
				mModel.isIfReset() ? "Y" : "N");
		SecureHttpRequest csrHttpRequest = new SecureHttpRequest(mContainer);
		csrHttpRequest.post(ApiUrls.SET_MOBILE_PWD, params,
				new QcoinBaseResponseHandler() {

					@Override
					public void onSuccessed(JSONObject record) {
						mMainPage.dismissProgress();
						Logger.log(TAG,
								"clickSetMobilePwd record is : "
										+ record.toString());
						handleSetSucc();
					}

					@Override
					public void onFailed(String result_code,
							String err_show_type, String result_msg) {
						Logger.log(TAG, "onFailed result_code : "
								+ result_code);
						mMainPage.dismissProgress();
						String msg = StringResources
								.getString(StringKey.set_mobile_pwd_fail);
						// A non-empty server message replaces the local set_mobile_pwd_fail text.
						if (!TextUtils.isEmpty(result_msg)) {
							msg = result_msg;
						}
						mErrorModel.errorType = ErrorSource.PC;
						mErrorModel.detail = msg;
						mErrorModel.code = result_code;
						// Result code "1008" is shown with display type "3" and every other code
						// with "2". The server's err_show_type is passed through unchanged.
						if ("1008".equals(result_code)) {
							mMainPage.showError(err_show_type, "3",
									msg);
						} else {
							mMainPage.showError(err_show_type, "2",
									msg);
						}
					}

					@Override
					public void onNetWorkError(int code, String msg) {
						mMainPage.dismissProgress();
						mErrorModel.errorType = ErrorSource.PC;
						mErrorModel.detail = msg;
						mErrorModel.code = Integer.toString(code);
						// Network errors go to a short toast instead of the page's error view, but
						// they are still recorded for handleExit.
						ToastUtil2.showShortToast(mContainer, msg);
					}
				});
	}

	/**
	 * The toast's own dismiss delay is 10 s, while dismissRunable runs after 3 s. The flow is
	 * therefore finished while the toast is still up, and onFinish and onDestroy close it.
	 */
	private void handleSetSucc() {
		final Drawable shortcutDrawable = ResourceLoader.getInstance(
				mContainer).loadDrawable(1073741966);
		toastDialog = new QihooPayToastDialog.Builder(mContainer).setMessage(
				StringResources.getString(StringKey.set_mobile_pwd_succ_toast))
				.setIcon(shortcutDrawable).setDismissDelay(10 * 1000).create();
		toastDialog.show();
		handler.postDelayed(dismissRunable, 3000);
	}

	@Override
	public ViewGroup getRootViewGroup() {
		return mMainPage.getRootFrame();
	}

	/**
	 * Each call posts on a new Handler for the calling thread, separate from the handler field, so
	 * removeCallbacks on that field does not affect these posts.
	 */
	private void autoScrollToTop(int delay) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mMainPage.scrollToTop();
			}
		}, delay);
	}

	private void autoShowKeyBoard(int delay) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mMainPage.showKeyboard();
			}
		}, delay);
	}

	/**
	 * Shared with dismissRunable; onFinish and onDestroy remove its pending post.
	 */
	private Handler handler = new Handler();

	/**
	 * Runs 3 s after a successful set: it broadcasts success with the reset flag and broadcast
	 * name, then finishes the flow. removeCallbacks(this) drops any further queued copy of itself.
	 */
	private Runnable dismissRunable = new Runnable() {
		@Override
		public void run() {
			ErrorBroadcaster.broadcastSuccess(mContainer,
					mModel.isIfReset(), mModel.getBroadName());
			RootActivity.finishFlow(mModel.getStartTag(), mModel.isKeepStart());
			handler.removeCallbacks(this);
		}
	};

}
