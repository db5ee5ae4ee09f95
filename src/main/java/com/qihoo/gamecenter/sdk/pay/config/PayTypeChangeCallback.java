package com.qihoo.gamecenter.sdk.pay.config;

import com.qihoo.gamecenter.sdk.pay.PayType2;

/**
 * Told when the user picks another pay type in the pay type list.
 */
public interface PayTypeChangeCallback {
	void onPayTypeChanged(PayType2 payType);
}
