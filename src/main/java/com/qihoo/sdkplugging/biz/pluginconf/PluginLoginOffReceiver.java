/*
 * Passes login-expired notices through a broadcast. broadcastLoginOff sends an intent with
 * ACTION_LOGIN_TAG and an int source, and a receiver registered through registReceiver picks it
 * up. The receiver then forwards that source to the host handler of ApkPluggingManager. A receiver
 * gets nothing until registReceiver has run, and unregistReceiver is its counterpart.
 */
package com.qihoo.sdkplugging.biz.pluginconf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

public class PluginLoginOffReceiver extends BroadcastReceiver{
	
	private static final String TAG = "logout_from_apk";
	public static final String ACTION_LOGIN_TAG   = "360sdk_plugin_action_login_off_tag";
	public static final String PARAM_KEY_LOGIN_OFF_FROM  = "login_off_from";
	
	public static void broadcastLoginOff(Context context, int loginFrom) {
		if(context == null){
			return;
		}
		
		SdkLogger.logDebug(TAG, "登陆失效发送广播开始----");
		Intent loginOffIntent = new Intent(ACTION_LOGIN_TAG);
		loginOffIntent.putExtra(PARAM_KEY_LOGIN_OFF_FROM, loginFrom);

        context.sendBroadcast(loginOffIntent);
	}
	
	public static void registReceiver(final Context context ,final BroadcastReceiver loginOffRecriver){
		if(context == null || loginOffRecriver == null){
			return;
		}
		
		try {
			IntentFilter loginOffFilter = new IntentFilter();
			loginOffFilter.addAction(ACTION_LOGIN_TAG);
			// Both the platform level check and the DeviceUtils check must pass before the
			// RECEIVER_EXPORTED registration is used; otherwise the two-argument form is called.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && DeviceUtils.isAndroid13OrAbove()) {
				context.registerReceiver(loginOffRecriver, loginOffFilter, Context.RECEIVER_EXPORTED);
			}else {
				context.registerReceiver(loginOffRecriver, loginOffFilter);
			}
			SdkLogger.logDebug(TAG, "注册退出登录广播：registReceiver");
		} 
		catch (Throwable e) {
			SdkLogger.logDebug(TAG, "注册退出登录广播异常：" + e.toString());
		}
	}
	
	public static void unregistReceiver(final Context context ,final BroadcastReceiver loginOffRecriver){
		if(context == null || loginOffRecriver == null){
			return;
		}		

		try {
			context.unregisterReceiver(loginOffRecriver);
			SdkLogger.logDebug(TAG, "注销退出登录广播：unregistReceiver");
		} 
		catch (Throwable e) {
			SdkLogger.logDebug(TAG, "注销退出登录广播异常：" + e.toString());
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int nLoginFrom = 0;
		
		try {
			// getExtras() is null for an intent without extras, and the resulting exception leaves
			// nLoginFrom at 0; a missing key also gives 0, since getInt defaults to 0.
			nLoginFrom = intent.getExtras().getInt(PARAM_KEY_LOGIN_OFF_FROM);
		} 
		catch (Exception e) {
			// 没有来源参数时按 0 处理
		}
		
		SdkLogger.logDebug(TAG, "开始处理退出登录广播，from：" + nLoginFrom);
		ApkPluggingManager.getInstance().sendCommandToHostHandler(
				31, nLoginFrom, 20028,ApkPluggingManager.getInstance().getWorkActivity());
	}

}
