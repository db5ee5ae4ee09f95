/*
 * Starts an order through the QcoinUtil library and relays its outcome back to the caller. The
 * constructor requires an Activity as the context and sets the library's resource path.
 * createOrder reads the cookies and order data and registers a broadcast receiver on the package
 * name plus a fixed suffix. It then starts the library's order process with that suffix as the
 * caller tag. The receiver maps the broadcast result to an action code for the ViewActionListener
 * and unregisters itself.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.zentero.qcoinpay.QcoinUtil;

public class RechargeQcoinOrderTask {

	private static final String TAG = "GetRechargeQcoinOrderTask";

	private Activity activity;
	private Intent intent;

	private ResultReceiver resultReceiver;
	private String qCookie;
	private String tCookie;
	
	private ViewActionListener resultListener;

	public RechargeQcoinOrderTask(Context context, Intent intent) {
		// The cast throws ClassCastException if the context is not an Activity.
		this.activity = (Activity) context;
		this.intent = intent;
		QcoinUtil.setResFullPath("360sdk_res/res_" + SDKVersion.SDK_NEW_VERSION_CODE + "_7.dat");
	}

	// 注册接收器
	private void registerResultReceiver(String broadname) {

		// Only one receiver is registered at a time; if registration throws, the field is reset so
		// a later call can try again.
		if (resultReceiver == null) {
			try {
				IntentFilter intentFilter = new IntentFilter(
						activity.getPackageName() + broadname);
				resultReceiver = new ResultReceiver();
				// From Android 13 the receiver is registered as not exported, so broadcasts from
				// other apps are not delivered to it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && DeviceUtils.isAndroid13OrAbove()) {
					activity.registerReceiver(resultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					activity.registerReceiver(resultReceiver, intentFilter);
				}

			} catch (Exception e) {
				e.printStackTrace();
				resultReceiver = null;
			}
		}
	}

	// 生成订单，弹出支付框
	public void createOrder() {

		String[] qtCookies = CurrentUser.getCookieArray();
		// Without cookies the user sees a toast and no order is started.
		if (qtCookies == null) {
			SdkLogger.logDebug(TAG, "qtCookies is null");
			ToastHelper.showShortToast(activity, "信息获取失败");
			return;
		}
		// Each cookie loses its first two characters; an empty cookie leaves the field as it was.
		if (!TextUtils.isEmpty(qtCookies[0])) {
			qCookie = qtCookies[0].substring(2);
		}
		if (!TextUtils.isEmpty(qtCookies[1])) {
			tCookie = qtCookies[1].substring(2);
		}

		String userId = intent.getStringExtra("qihoo_user_id");
		String amount = intent.getStringExtra("amount");

		String extra = intent.getStringExtra("app_ext_2");

		// The receiver filters on the package name plus this tag, and the same tag is passed to
		// the library as the caller tag.
		String callerTag = "mg_is_caller";
		registerResultReceiver(callerTag);
		
		QcoinUtil.createOrderProcess(activity, formatAmount(amount),extra,"",
				"", userId, qCookie, tCookie, callerTag,"正在提交支付信息，请不要退出...");

	}

	// 销毁结果接收器
	private void unregisterResultReceiver() {
		if (resultReceiver != null) {
			try {
				activity.unregisterReceiver(resultReceiver);
				// The field is cleared only when unregistering succeeds.
				resultReceiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private String formatAmount(String amount) {
		// Rounds the parsed amount and divides by 100; for example, a parsed 1050 becomes 10.5 and
		// is passed as "10.5".
		return String.valueOf((Math.round(DeviceUtils.parseAmount(amount))) / 100.0);
	}

	public void setResultListener(ViewActionListener listener)
	{
		resultListener = listener;
	}
	
	/**
	 * 充值结果接收器
	 */
	private class ResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			String mPCErrorCode = bundle.getString("pc_error_code");
			String mUCErrorCode = bundle.getString("uc_error_code");
			String mErrorMsg = bundle.getString("error_msg");

			SdkLogger.logWarn(TAG, "SetResultReceiver mPCErrorCode "
					+ mPCErrorCode);
			SdkLogger.logWarn(TAG, "SetResultReceiver mUCErrorCode "
					+ mUCErrorCode);
			SdkLogger.logWarn(TAG, "SetResultReceiver mErrorMsg "
					+ mErrorMsg);
			
			// Error 1008 opens the container activity with action code 4009911 instead of
			// reporting a result, then unregisters.
			if ("1008".equals(mPCErrorCode)) {
				Intent intent1 = new Intent();
				intent1.putExtra("action_code", 4009911);
				intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent1.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
				activity.startActivity(intent1);
				unregisterResultReceiver();
				return;
			}

			int createOrderState = bundle.getInt("create_order_state");
			String tradeId = bundle.getString("qcoin_trade_id");

			SdkLogger.logDebug(TAG, "createorderState:" + createOrderState);
			// State 0 sends nothing to the listener. State 1100 maps to 65313 and any other
			// non-zero state maps to 65314; the code is passed with the trade id.
			if (createOrderState != 0) {
				int resultCode;
				if (createOrderState == 1100) {
					resultCode = 65313;
				} else {
					resultCode = 65314;
				}
				
				SdkLogger.logDebug(TAG, "tradeID:" + tradeId);
				SdkLogger.logDebug(TAG, "keyCode:" + resultCode);

				if(resultListener != null)
					resultListener.doAction(resultCode, null, tradeId);
			}

			// Every broadcast that reaches this point unregisters the receiver, so at most one
			// result is handled per createOrder.
			unregisterResultReceiver();

		}
	}
}
