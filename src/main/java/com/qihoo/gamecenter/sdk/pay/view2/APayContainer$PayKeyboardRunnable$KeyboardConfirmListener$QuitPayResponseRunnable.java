package com.qihoo.gamecenter.sdk.pay.view2;

/**
 * Quit action for the keyboard flow. It forwards the outer runnable's code, order id and message
 * to handlePayResponse unchanged.
 */
class APayContainer$PayKeyboardRunnable$KeyboardConfirmListener$QuitPayResponseRunnable implements Runnable {
	final APayContainer$PayKeyboardRunnable$KeyboardConfirmListener keyboardConfirmListener;

	APayContainer$PayKeyboardRunnable$KeyboardConfirmListener$QuitPayResponseRunnable(final com.qihoo.gamecenter.sdk.pay.view2.APayContainer$PayKeyboardRunnable$KeyboardConfirmListener paramKeyboardConfirmListener) {
		this.keyboardConfirmListener = paramKeyboardConfirmListener;
	}

	@Override
	public void run() {
		this.keyboardConfirmListener.runnable.container.handlePayResponse(this.keyboardConfirmListener.runnable.code, this.keyboardConfirmListener.runnable.orderId, this.keyboardConfirmListener.runnable.msg);
	}
}
