/*
 * Hosts a QihooBiWindow inside a container activity. run stores the activity and launch intent,
 * sets the orientation and installs MoneyActivityControl. That control builds the window in
 * onCreateControl, calls its init once on the first focus change, forwards activity results to it
 * and turns back presses into its quit dialog. A new intent with action code 4010201 or 4009911 is
 * redirected to ContainerActivity as single-top with a failure title, and this activity finishes.
 * showExpiredDialog reports a pay result through the activity's ActivityCallback from a modal
 * dialog.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

public class MoneyLayer implements LoginDasReporter.IntentRunner {
	private Activity activity;
	private Intent intent;
	private QihooBiWindow window;
	private boolean windowReady = false;
	private static final String LOG_TAG = "360MONEYLayer";
	

	class MoneyActivityControl extends BaseActivityControl {
		public MoneyActivityControl(ActivityContainer container) {
			super(container);
		}

		@Override
		public void onActivityResultControl(int requestCode,
				int resultCode, Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			// Results that arrive before onCreateControl has built the window are handled by super
			// only and then dropped.
			if (window != null) {
			    window.setOnresult(requestCode, resultCode, data);
			}
		}

		@Override
		public void onBackPressedControl() {
			// Once the window exists, back never closes the activity directly; the window's quit
			// dialog takes over.
			if (window != null) { // 在未初始化阶段，直接屏蔽掉回退操作
				window.showQuitDialog();
			}
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			activity.getWindow().setBackgroundDrawable(null);
			// Uses the intent stored by run, which therefore must have run before this hook.
			window = new QihooBiWindow(activity, intent);
			activity.setContentView(window);
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
		}

		@Override
		public void onNewIntentControl(Intent intent) {
			if (intent == null) {
				return;
			}
			// A missing extra gives -1, which matches neither code, so the intent goes straight to
			// super.
			int code = intent.getIntExtra("action_code",
					-1);
			if (code == 4010201||code == 4009911) {
				intent.putExtra("action_code",code);
				intent.putExtra("action_title",
						"充值失败");
				// The incoming intent object itself is retargeted and relaunched, keeping all of
				// its other extras.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setClassName(activity,
						"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
				activity.startActivity(intent);
				activity.finish();
			} 
			super.onNewIntentControl(intent);
		}

		@Override
		public void onResumeControl() {
			super.onResumeControl();
		}

		@Override
		public void onWindowFocusChangedControl(boolean hasFocus) {
			super.onWindowFocusChangedControl(hasFocus);
			// Makes init run once, on the first focus change whether focus is gained or lost.
			if (windowReady) {
				return;
			}
			window.init();
			windowReady = true;
		}
	}

	/**
	 * Both exits deliver PayHelper.getPayResultMessage(actionCode) through ActivityCallback and
	 * finish the activity, so the caller gets a result whether the user taps the button or the
	 * dialog never appears.
	 */
	private final void showExpiredDialog(final int actionCode) {
		final PayDialog expiredDialog = new PayDialog(activity);
		expiredDialog.initialize(0);
		expiredDialog.setRightButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityCallback caller = (ActivityCallback) activity;
				caller.execCallback(PayHelper.getPayResultMessage(actionCode));
				activity.finish();
			}
		}, -1073741610, -1073741608);
		// Neither back nor an outside touch can close the dialog, so the button is its only exit.
		expiredDialog.setCancelable(false);
		expiredDialog.setCanceledOnTouchOutside(false);
		expiredDialog.applyMinSize(false);
		int width;
		// The message is 310dp wide in pixels, with its height wrapping the text.
		width = DeviceUtils.dpToPx(activity, 310);
		expiredDialog.setMessageWithGravity("登录已失效,请重新登录",
				Gravity.CENTER, new FrameLayout.LayoutParams(width,FrameLayout.LayoutParams.WRAP_CONTENT));
		expiredDialog.setBackgroundRes(-1073741636);
		expiredDialog.show();
		// If show failed, no button can be tapped, so the callback and finish happen right here
		// instead.
		if (expiredDialog.isShowFailed()) {
			ActivityCallback caller = (ActivityCallback) activity;
			caller.execCallback(PayHelper.getPayResultMessage(actionCode));
			if (activity != null && !activity.isFinishing())
				activity.finish();
			DispatcherPay.getAppContext();
		}
	}

	@Override
	public void run(ActivityContainer container, Intent intent) {
		// The container must be an Activity; this cast sits outside the try and throws for any
		// other container.
		activity = (Activity) container;
		this.intent = intent;
		SupportUtils.setOrientation(activity.getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, activity);
		// A failure here is only logged, so the activity runs without this control and window
		// stays null.
		try {
			ActivityCallback caller = (ActivityCallback) activity;
			caller
					.setActivityControl(new MoneyActivityControl(
							container));
		} catch (Throwable e) {
			SdkLogger.logError(LOG_TAG, "error on set control",
					e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
}
