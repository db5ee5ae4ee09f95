package com.qihoo.gamecenter.sdk.pay.view2;

/**
 * Runs after the quit dialog. It reopens SMS verification with the stored tips and code length,
 * always passing false.
 */
class APayContainer$QuickPayCancelListener$SmsVerifyRunnable implements Runnable {
	final APayContainer$QuickPayCancelListener quickPayCancelListener;

	APayContainer$QuickPayCancelListener$SmsVerifyRunnable(final com.qihoo.gamecenter.sdk.pay.view2.APayContainer$QuickPayCancelListener paramQuickPayCancelListener) {
		this.quickPayCancelListener = paramQuickPayCancelListener;
	}

	@Override
	public void run() {
		this.quickPayCancelListener.container.showSMSVerify(this.quickPayCancelListener.tips, false, this.quickPayCancelListener.smsCodeLen);
	}
}
