package com.qihoo.gamecenter.sdk.pay.view2;

import android.content.DialogInterface;

class APayContainer$QuickPayCancelListener implements DialogInterface.OnCancelListener {
	
	APayContainer$QuickPayCancelListener(final com.qihoo.gamecenter.sdk.pay.view2.APayContainer paramAPayContainer, final String tips, final int paramInt) {
		this.container = paramAPayContainer;
		this.tips = tips;
		this.smsCodeLen = paramInt;
	}

	@Override
	public void onCancel(final DialogInterface paramDialogInterface) {
		// Only the quick-pay bank code, compared ignoring case, shows the quit dialog. Any other
		// code, or null, makes cancel a no-op.
		if ("BANK_QUICKPAY".equalsIgnoreCase(this.container.getBankCode())) {
			this.container.showQuitDialog(new APayContainer$QuickPayCancelListener$SmsVerifyRunnable(this));
		}
	}

	final com.qihoo.gamecenter.sdk.pay.view2.APayContainer container;
	final String tips;
	final int smsCodeLen;
}
