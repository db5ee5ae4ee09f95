package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * What the push/statistics side asks of the host SDK (matrix.SdkPushDelegate implements it;
 * DebugHelper holds it).
 */
public class PushHelper {
	public interface PushDelegate {
		int getNetType();

		Activity getMainActivity2();

		String getCookie();

		void onEvent(Context context, String eventId, HashMap<String, String> params);

		void onPushEvent(Context context, String function, long resId, HashMap<String, String> params);

		void onAccountLogin(String account);

		void onPay(String productName, double price, Map<String, Object> params);

		void returnCpCallback(Object callback, String json);

		boolean checkPushModel(String model, Context context);

		void sendCommand2(Integer dstPluginId, Integer cmdType, Object arg);

		int getPushStatus();

		boolean isPushEnabled();

		int getPushMode();
	}
}
