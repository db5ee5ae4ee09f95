package com.qihoo.gamecenter.sdk.pay.view2;

/**
 * Reopens SMS verification with the stored message and code length. The flag passed is the inverse
 * of smsSended.
 */
class APayContainer$PayConfirmAction$SmsVerifyRetryRunnable implements Runnable {
	final APayContainer$PayConfirmAction payConfirmAction;

	APayContainer$PayConfirmAction$SmsVerifyRetryRunnable(final com.qihoo.gamecenter.sdk.pay.view2.APayContainer$PayConfirmAction paramPayConfirmAction) {
		this.payConfirmAction = paramPayConfirmAction;
	}

	@Override
	public void run() {
		this.payConfirmAction.container.showSMSVerify(this.payConfirmAction.msg, !this.payConfirmAction.smsSended, this.payConfirmAction.smsCodeLen);
	}
}
