/*
 * Hosts the coupon screen inside a container activity. run must be called first: it stores the
 * activity and launch intent, sets the orientation and installs CouponActivityControl. That
 * control's hooks then build a QihooCouponWindow from the stored intent and call its init once, on
 * the first focus change. A new intent carrying action code 4010201 or 4009911 is sent on to
 * ContainerActivity as single-top with a failure title, and this activity finishes.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

public class CouponLayer implements LoginDasReporter.IntentRunner {
	private Activity activity;
	private Intent intent;
	private QihooCouponWindow window;
	private boolean windowReady = false;
	private static final String LOG_TAG = "QihooCouponLayer";

	@Override
	public void run(ActivityContainer container, Intent intent) {
		// The container must itself be an Activity; this cast is outside the try, so any other
		// container throws out of run.
		activity = (Activity) container;
		this.intent = intent;
		SupportUtils.setOrientation(activity.getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, activity);
		// Any failure here, including an activity that is not an ActivityCallback, is only logged;
		// no control is installed then, so window is never assigned.
		try {
			ActivityCallback caller = (ActivityCallback) activity;
			caller.setActivityControl(new CouponActivityControl(container));
		} catch (Throwable e) {
			SdkLogger.logError(LOG_TAG, "error on set control",
					e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	class CouponActivityControl extends BaseActivityControl {
		public CouponActivityControl(ActivityContainer container) {
			super(container);
		}

		@Override
		public void onBackPressedControl() {
			if (window != null) {// 在未初始化阶段，直接屏蔽掉回退操作
				activity.finish();
			}
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			activity.getWindow().setBackgroundDrawable(null);
			// Built from the intent that run stored, so run has to come before this hook.
			window = new QihooCouponWindow(activity, intent);
			activity.setContentView(window);
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
		}

		@Override
		public void onNewIntentControl(Intent intent) {
			if(intent == null) {
				return;
			}
			// A missing extra yields -1, which matches neither code, so the intent goes straight
			// to super.
			int code = intent.getIntExtra("action_code", -1);
			if(code == 4010201 || code == 4009911) {
				intent.putExtra("action_code", code);
				intent.putExtra("action_title", "查询失败");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setClassName(activity,"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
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
			// The flag limits init to one call, on the first focus change whether gained or lost;
			// it needs onCreateControl to have assigned window first.
			if (windowReady) {
				return;
			}
			window.init();
			windowReady = true;
		}
	}
	
}
