package com.qihoo.gamecenter.sdk.pay.view2;

import com.qihoo.gamecenter.sdk.pay.PayCode;

/**
 * Keeps the code, order id and message so that the quit path can still report them after the
 * keyboard is shown.
 */
class APayContainer$PayKeyboardRunnable implements Runnable {
	
	APayContainer$PayKeyboardRunnable(final com.qihoo.gamecenter.sdk.pay.view2.APayContainer paramAPayContainer, final PayCode paramPayCode, final String orderId, final String paramString1) {
		this.container = paramAPayContainer;
		this.code = paramPayCode;
		this.orderId = orderId;
		this.msg = paramString1;
	}

	@Override
	public void run() {
		container.mPayCardDetailEditor.showPPKeyboard(new APayContainer$PayKeyboardRunnable$KeyboardConfirmListener(this));
	}

	final PayCode code;
	final APayContainer container;
	final String msg;
	final String orderId;
}
