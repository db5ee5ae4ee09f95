/*
 * A no-op pay bridge: the dispatcher factory returns null and the init hook does nothing, so
 * callers must accept a null HostBridge.
 */
package com.qihoo.gamecenter.sdk.social.init;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.HostBridge;

/**
 * 内部类，与支付模块的桥接
 * 
 * 
 */
public class PayBridgeStub {

	public static HostBridge createNullPayDispatcher() {
		return null;
	}

	public static void initPayStub(Context cx) {
	}

}
