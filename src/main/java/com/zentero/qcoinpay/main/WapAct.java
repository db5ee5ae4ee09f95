/*
 * Hosts a web page inside the payment flow. onCreate reads a title, a URL, an optional JavaScript
 * callback class name and object name, two flags and a SetMPProcessModel from the extras, then has
 * WapPayPage load the URL. When wap_pass_param is set, it also passes the model and this
 * controller. handleSetSucc shows a toast, sets mSuccPending and, 3 s later, dismissRunable
 * broadcasts bind success and finishes the flow. onPause cancels that post and onResume re-posts
 * it while mSuccPending is true. Back walks the web history first and exits with an error
 * broadcast only when it can go no further.
 */
package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.zentero.framework.Logger;
import com.zentero.framework.util.NoProGuard;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.common.StringResources.StringKey;
import com.zentero.qcoinpay.controller.WapPageController;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.main.BlankAct.ErrorSource;
import com.zentero.qcoinpay.payview.customview.QihooPayToastDialog;
import com.zentero.qcoinpay.bindmobile.WapPayPage;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;

public class WapAct implements ActView, WapPageController {
	private static final String TAG = "WapPayPage";
	private QihooPayToastDialog toastDialog;
	private Handler handler = new Handler();

	/**
	 * mSuccPending is cleared before finishing, so a later onResume does not post the finish
	 * again.
	 */
	private Runnable dismissRunable = new Runnable() {
		@Override
		public void run() {
			ErrorBroadcaster.broadcastBindSuccess(mContainer,
					mModel.getBroadName());
			mSuccPending = false;
			RootActivity.finishFlow(mModel.getStartTag(), mModel.isKeepStart());
			handler.removeCallbacks(this);
		}
	};

	private QcoinActivity mContainer;
	private WapPayPage wapPage;
	private ErrorModel mErrorModel;
	private SetMPProcessModel mModel;

	/**
	 * mPassParam chooses loadPageWithParam over loadPage. mIfSetPassword picks which error
	 * broadcast handleExit sends. mSuccPending stays true from handleSetSucc until dismissRunable
	 * runs.
	 */
	private boolean mPassParam;
	private boolean mIfSetPassword;
	private boolean mSuccPending;

	public WapAct(QcoinActivity container) {
		this.mContainer = container;
		mErrorModel = new ErrorModel();
	}
	/**
	 * Base for callback objects named in the extras. Subclasses get the host Activity and a
	 * Handler bound to the thread that constructed them, so they can post work back to that
	 * thread. The two-argument constructor also keeps a free-form mParam.
	 */
	public static abstract class JavaScriptCallback implements NoProGuard {
		private Activity mActivity;
		private Handler mHandler;
		protected Object mParam;
		
		public JavaScriptCallback(Activity activity) {
			mActivity = activity;
			mHandler = new Handler();
		}
		
		protected Activity getActivity() {
			return mActivity;
		}
		
		protected Handler getHandler() {
			return mHandler;
		}
		
		public JavaScriptCallback(Activity activity, Object param) {
			mActivity = activity;
			mHandler = new Handler();
			mParam = param;
		}
	}

	private static final String KEY_TITLE = "title";
	private static final String KEY_URL = "url";
	private static final String KEY_JS_OBJ = "jsobj";
	private static final String KEY_JS_OBJ_NAME = "jsobj_name";

	/**
	 * Fills the given intent in place and returns it. The callback class is stored only as its
	 * fully qualified name, or null when jsobj is null.
	 */
	public static Intent getIntent(Intent intent,
			final String title, final String originUrl,
			final Class<? extends JavaScriptCallback> jsobj,
			final String jsobj_name) {
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_URL, originUrl);
		intent.putExtra(KEY_JS_OBJ, jsobj == null ? null : jsobj.getName());
		intent.putExtra(KEY_JS_OBJ_NAME, jsobj_name);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = mContainer.getIntent().getExtras();
		final String pageTitle = bundle.getString(KEY_TITLE);
		String url = bundle.getString(KEY_URL);
		Logger.log(TAG, "The URL is " + url);
		mPassParam = bundle.getBoolean("wap_pass_param", false);
		mIfSetPassword = bundle.getBoolean("if_set_password", false);
		mModel = (SetMPProcessModel) bundle
				.getParcelable("set_mp_process_model");
		wapPage = new WapPayPage(mContainer, this);
		wapPage.setPageTitle(pageTitle);
		mContainer.setContentView(wapPage.getRootFrame());
		// The overlay goes up before loading starts; a back press while it shows only dismisses
		// it.
		wapPage.showProgressOverlay();
		if (mPassParam) {
			wapPage.loadPageWithParam(url, bundle.getString(KEY_JS_OBJ),
					bundle.getString(KEY_JS_OBJ_NAME), mModel, this);
		} else {
			wapPage.loadPage(url, bundle.getString(KEY_JS_OBJ),
					bundle.getString(KEY_JS_OBJ_NAME));
		}
	}

	@Override
	public void onResume() {
		// After a pause, the full 3 s delay restarts. For example, leaving 2 s into the wait and
		// coming back means another 3 s before the finish.
		if (mSuccPending) {
			handler.removeCallbacks(dismissRunable);
			handler.postDelayed(dismissRunable, 3000);
		}

	}

	@Override
	public void onPause() {
		// Leaving during the 3 s window cancels the pending finish and closes the toast; onResume
		// posts the finish again.
		handler.removeCallbacks(dismissRunable);
		if (null != toastDialog) {
			toastDialog.dismiss();
		}
	}

	@Override
	public void goBack() {
		// A true result is treated as having navigated back. Otherwise the activity exits,
		// recording code 1400 with the user_exit message.
		if (wapPage.goBack()) {
			Logger.log(TAG, "goBack succ");
		} else {
			Logger.log(TAG, "can't goBack");
			mErrorModel.errorType = ErrorSource.PC;
			mErrorModel.code = Integer
					.toString(1400);
			mErrorModel.detail = StringResources
					.getString(StringKey.user_exit);
			handleExit();
		}
	}

	private void handleExit() {
		// A password-setting flow reports mErrorModel with the reset flag; any other flow sends a
		// bind error carrying the extra code 1600. In both cases the flow is then finished.
		if (mIfSetPassword) {
			ErrorBroadcaster.sendErrorBroadcast(mContainer,
					mErrorModel, mModel.isIfReset(), mModel.getBroadName());
		} else {
			ErrorBroadcaster.sendBindError(mContainer,
					mErrorModel, 1600,
					mModel.getBroadName());
		}
		RootActivity.finishFlow(mModel.getStartTag(), mModel.isKeepStart());
	}

	@Override
	public void onFinish() {
		if (null != wapPage && wapPage.isProgressShowing()) {
			wapPage.dismissProgress();
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(dismissRunable);
		if (null != toastDialog) {
			toastDialog.dismiss();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean consumed = false;
		// While the overlay shows, back only dismisses it and no requests are cancelled; otherwise
		// back goes to goBack. Every first back press is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (wapPage.isProgressShowing()) {
				wapPage.dismissProgress();
			} else {
				goBack();
			}
			consumed = true;
		}

		return consumed;
	};

	/**
	 * The finish follows the same 3 s schedule as the password screen, but setting mSuccPending
	 * lets onResume restore the pending finish if the screen was paused during the wait.
	 */
	public void handleSetSucc() {
		final Drawable shortcutDrawable = ResourceLoader.getInstance(mContainer).loadDrawable(
				1073741966);
		toastDialog = new QihooPayToastDialog.Builder(mContainer).setMessage(
				StringResources
						.getString(StringKey.bind_mobile_success))
				.setIcon(shortcutDrawable).setDismissDelay(10 * 1000).create();
		toastDialog.show();
		mSuccPending = true;
		handler.postDelayed(dismissRunable, 3000);
	}

}
