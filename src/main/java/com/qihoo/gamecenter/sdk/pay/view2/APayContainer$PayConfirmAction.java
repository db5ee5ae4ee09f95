package com.qihoo.gamecenter.sdk.pay.view2;

import android.view.View;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.pay.PayCode;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task2.VerifyCodeTask;

/**
 * Handles the pay-confirm view action. All fields are captured once here and read later by the two
 * runnables built from this instance.
 */
class APayContainer$PayConfirmAction implements ViewActionListener {
	
	APayContainer$PayConfirmAction(final com.qihoo.gamecenter.sdk.pay.view2.APayContainer paramAPayContainer, final PayCode paramPayCode, final String orderId, final String paramString1, final int paramInt, final boolean paramBoolean, final int paramInt2) {
		this.container = paramAPayContainer;
		this.code = paramPayCode;
		this.orderId = orderId;
		this.msg = paramString1;
		this.interval = paramInt;
		this.smsSended = paramBoolean;
		this.smsCodeLen = paramInt2;
	}

	@Override
	public void doAction(final int paramInt, final View paramView, final Object... objects) {
		// the first parameter tells whether the user chose to quit
		Boolean localBoolean = DeviceUtils.getParam(0, objects, Boolean.class);
		// A null, false or absent first argument is not a quit, so it falls through to the SMS
		// path.
		if ((localBoolean != null) && (localBoolean.booleanValue())) {
			this.container.showQuitDialog(new APayContainer$PayConfirmAction$PayResponseRunnable(this));
			return;
		}
		VerifyCodeTask.VerifyCodeResult.startInterval(this.orderId, this.interval, this.msg);
		// The retry runnable is stored on the container as well as posted, so it stays reachable
		// after this call returns.
		this.container.tmpCacheForNetError = new APayContainer$PayConfirmAction$SmsVerifyRetryRunnable(this);
		this.container.post(this.container.tmpCacheForNetError);
	}

	final PayCode code;
	final APayContainer container;
	final String msg;
	final String orderId;
	final int interval;
	final boolean smsSended;
	final int smsCodeLen;
}
