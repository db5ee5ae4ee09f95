/*
 * Registers and unregisters one BroadcastReceiver for the SDK's message actions.
 * registerMessageReceiver builds a filter for eleven action strings, including one literal benefit
 * action that has no constant, and picks the registration call by Android version.
 * unregisterMessageReceiver must be given the same receiver, on the context it was registered
 * with.
 */
package com.qihoo.gamecenter.sdk.suspend.floatinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

/**
 * 注册、注销消息广播接收器
 * 
 */

public class MessageReceiverRegistry {

	public static final String ACTION_NEW_SYSTEM_MESSAGE = "action_receive_new_system_message";
	public static final String ACTION_NO_NEW_SYSTEM_MESSAGE = "action_no_new_system_message";
	
	public static final String ACTION_NEW_SERVICE_MESSAGE = "action_receive_new_service_message";
	public static final String ACTION_NEW_STRATEGY_MESSAGE = "action_receive_new_strategy_message";
	public static final String ACTION_NO_NEW_STRATEGY_MESSAGE = "action_no_new_strategy_message";
	public static final String ACTION_NO_NEW_SERVICE_MESSAGE = "action_no_new_service_message";
	
	public static final String ACTION_NEW_PAYSALE_MESSAGE = "action_receive_new_paysale_message"; 
	public static final String ACTION_NO_NEW_PAYSALE_MESSAGE = "action_no_new_paysale_message";
	
	public static final String ACTION_NEW_MYGIFT_MESSAGE = "action_receive_new_mygift_message"; 
	public static final String ACTION_NO_NEW_MYGIFT_MESSAGE = "action_no_new_mygift_message";
	public static final String ACTION_NO_NEW_MYGIFT_MESSAGE_MORE = "action_no_new_mygift_message_more";	
		
	/**
	 * Name of an intent extra; nothing in this class reads or writes it.
	 */
	public final static String PACKAGE_NAME_EXTRA = "packagename";

	

	/**
	 * 注册广播接收器，并设置广播接收器的过滤器
	 * 
	 * @param context
	 * @param messageReceiver
	 */
	
	public static void registerMessageReceiver(final Context context, final BroadcastReceiver messageReceiver) {
		// A null context or receiver makes the call a silent no-op.
		if (context == null || messageReceiver == null) {
			return;
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_NEW_SYSTEM_MESSAGE);
		intentFilter.addAction(ACTION_NO_NEW_SYSTEM_MESSAGE);
		
		intentFilter.addAction(ACTION_NEW_SERVICE_MESSAGE);
		intentFilter.addAction(ACTION_NO_NEW_SERVICE_MESSAGE);
		
		intentFilter.addAction(ACTION_NEW_STRATEGY_MESSAGE);
		intentFilter.addAction("action_receive_new_benefit_message");
		
		intentFilter.addAction(ACTION_NEW_PAYSALE_MESSAGE);
		intentFilter.addAction(ACTION_NO_NEW_PAYSALE_MESSAGE);
		
		intentFilter.addAction(ACTION_NEW_MYGIFT_MESSAGE);
		intentFilter.addAction(ACTION_NO_NEW_MYGIFT_MESSAGE);
		intentFilter.addAction(ACTION_NO_NEW_MYGIFT_MESSAGE_MORE);
		
	    // On API 33 and above the receiver is registered as exported so broadcasts from other apps
	    // can reach it; RECEIVER_EXPORTED does not exist on older versions, which use the
	    // two-argument overload.
	    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU&& DeviceUtils.isAndroid13OrAbove()) {
            context.registerReceiver(messageReceiver,intentFilter,Context.RECEIVER_EXPORTED);// 以导出模式注册
        }else{
            context.registerReceiver(messageReceiver,intentFilter);
        }
	}
	

	/**
	 * 注销广播接收器
	 * 
	 * @param context
	 * @param messageReceiver
	 */
	public  static void unregisterMessageReceiver(final Context context, final BroadcastReceiver messageReceiver) {
		// Android throws IllegalArgumentException when unregistering a receiver that is not
		// registered, so each call must pair with an earlier registerMessageReceiver.
		if (context == null || messageReceiver == null) {
			return;
		}
		context.unregisterReceiver(messageReceiver);
	}


}
