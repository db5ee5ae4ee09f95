package com.qihoo.gamecenter.sdk.pay.view2;

/**
 * Deferred action for the quit dialog. It passes the stored code, order id and message to
 * handlePayResponse.
 */
class APayContainer$PayConfirmAction$PayResponseRunnable implements Runnable {
	final APayContainer$PayConfirmAction payConfirmAction;

	APayContainer$PayConfirmAction$PayResponseRunnable(final com.qihoo.gamecenter.sdk.pay.view2.APayContainer$PayConfirmAction paramPayConfirmAction) {
		this.payConfirmAction = paramPayConfirmAction;
	}

	@Override
	public void run() {
		this.payConfirmAction.container.handlePayResponse(this.payConfirmAction.code, this.payConfirmAction.orderId, this.payConfirmAction.msg);
	}
}
