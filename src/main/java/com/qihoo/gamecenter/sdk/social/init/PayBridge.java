/*
 * Connects callers to the pay module. One method returns a DispatcherPay as the HostBridge, and
 * the other runs a new PayPrefetch on the given intent.
 */
package com.qihoo.gamecenter.sdk.social.init;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.HostBridge;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.modules.PayPrefetch;

/**
 * 内部类，与支付模块的桥接
 * 
 * 
 */
public class PayBridge {

	public static HostBridge createPayDispatcher() {
		return new DispatcherPay();
	}

	public static void dispatchPay(Context c, Intent i) {
		PayPrefetch pp = new PayPrefetch();
		pp.handle(c, i, null);
	}
}
