package com.qihoo.gamecenter.sdk.pay.config;

/**
 * Told when the amount to pay changes (e.g. the header's amount picker).
 */
public interface PayAmountListener {
	void currentPayAmountChanged(double amount);
}
