package com.qihoo.gamecenter.sdk.pay.view2;

import android.view.View;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;

class APayContainer$PayKeyboardRunnable$KeyboardConfirmListener implements ViewActionListener {
	
	APayContainer$PayKeyboardRunnable$KeyboardConfirmListener(final com.qihoo.gamecenter.sdk.pay.view2.APayContainer$PayKeyboardRunnable paramPayKeyboardRunnable) {
		this.runnable = paramPayKeyboardRunnable;
	}

	@Override
	public void doAction(final int paramInt, final View paramView, final Object... objects) {
		// the first parameter tells whether the user chose to quit
		Boolean localBoolean = DeviceUtils.getParam(0, objects, Boolean.class);
		// Only an explicit Boolean true counts as quit. A null, false or missing argument goes on
		// to payment.
		if ((localBoolean != null) && (localBoolean.booleanValue())) {
			this.runnable.container.showQuitDialog(new APayContainer$PayKeyboardRunnable$KeyboardConfirmListener$QuitPayResponseRunnable(this));
			return;
		}
		// Reached only when the user did not quit. It starts payment with the "do_pay_confirm"
		// action.
		runnable.container.goPay("do_pay_confirm");
	}

	final com.qihoo.gamecenter.sdk.pay.view2.APayContainer$PayKeyboardRunnable runnable;
}
