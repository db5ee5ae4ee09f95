/*
 * Starts login work by building one task object and calling its startTask with the caller's
 * Termination callback. startLogin always begins with the access-token task, while dispatchLogin
 * chooses the task from the LoginInfo2 type. Both are static synchronized, so task starts from
 * different threads are serialized on the class, and both reject a null callback before any task
 * is built. collectDeviceInfo separately gathers device and build fields into a map of request
 * parameters.
 */
package com.qihoo.gamecenter.sdk.login.session;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.task.GetAccessTokenTask;
import com.qihoo.gamecenter.sdk.login.task.GetLoginCookieTask;
import com.qihoo.gamecenter.sdk.login.task.LoginByQTTask;
import com.qihoo.gamecenter.sdk.login.task.Termination;

import java.util.HashMap;

public class GoLogin {
	
	private final static String LOG_TAG = "GoLogin";
	/**
	 * 开始获取登陆所需要的token
	 * @param ctx            上下文
	 * @param intent         调用方的Intent
	 * @param loginInfo      登录所需要的相关信息
	 * @param taskTermination   回调方法中监听登陆的状态
	 * @param trustAllCer    是否信任所有证书
	 */
	public static synchronized void startLogin(Context ctx, Intent intent, LoginInfo2 loginInfo,
		Termination taskTermination, boolean trustAllCer) {
		// Checked before the task exists, so a missing callback fails here with an exception and
		// no task is created.
		if (taskTermination == null)
			throw new IllegalArgumentException("TaskTermination 参数不能为空");
		
		new GetAccessTokenTask(ctx, intent, loginInfo, trustAllCer).startTask(taskTermination);
	}

	/**
	 * 根据登陆方案的不同调用不同方法
	 * @param ctx 上下文
	 * @param intent 调用方的Intent
	 * @param loginInfo 登录所需要的相关信息
	 * @param termination 登陆后的各种情况的回调
	 * @param trustAllCer 是否信任所有证书
	 */
	public static synchronized void dispatchLogin(Context ctx, Intent intent, LoginInfo2 loginInfo,
			Termination termination, boolean trustAllCer) {
		
		if (termination == null)
			throw new IllegalArgumentException("TaskTermination 参数不能为空");
		
		// TYPE_NORMAL and TYPE_QUICK reach the default branch, which only logs; no task starts and
		// the callback is never called from here.
		int type = loginInfo.getType();
		SdkLogger.logDebug(LOG_TAG, "login method" + type);
		switch (type) {
			case LoginInfo2.LoginType.TYPE_THIRD: // 第三方
				// 获取登陆cookie
				new GetLoginCookieTask(ctx, intent, loginInfo, trustAllCer).startTask(termination);
				break;
			case LoginInfo2.LoginType.TYPE_QR: // 二维码
				new LoginByQTTask(ctx, intent, loginInfo, loginInfo.getQt(), trustAllCer).startTask(termination);
				break;
			// Special and phone logins use the same cookie task as third-party logins.
			case LoginInfo2.LoginType.TYPE_SPECIAL: // 特殊
			case LoginInfo2.LoginType.TYPE_PHONE: // 手机号
				new GetLoginCookieTask(ctx, intent, loginInfo, trustAllCer).startTask(termination);
				break;
			default:
				SdkLogger.logDebug(LOG_TAG, "login type can not process!!");
				break;
		}
	}
	
	/**
	 * Any exception ends filling early, and the returned map holds only the keys put before it.
	 * Empty oaid or qdas_m2 values are stored as empty strings instead of null.
	 */
	public static HashMap<String, String> collectDeviceInfo(Context context) {
		HashMap<String, String> deviceInfo = new HashMap<String, String>();
		try {
			deviceInfo.put("v", DeviceUtils.getVersion());
			deviceInfo.put("mid", DeviceUtils.getDeviceIdMid(context));
			deviceInfo.put("mgsdk_channel", DeviceUtils.getChannel(context));
			// The value is the static code shared by all LoginInfo2 instances, "2" unless
			// setLoginTypeCode changed it.
			deviceInfo.put("mgsdk_login_type", LoginInfo2.getLoginTypeCode());
			deviceInfo.put("m2", DeviceUtils.getM2(context));
			final String qdasM2 = QhOaidUtils.getQdasM2(context);
			SdkLogger.logDebug("qh_oaid", "88qdasM2=", qdasM2);
			final String oadi = QhOaidUtils.getOaidFromSdk();
			SdkLogger.logDebug("qh_oaid", "88oadi=", oadi);
			deviceInfo.put("oaid", TextUtils.isEmpty(oadi) ? "" : oadi);
			deviceInfo.put("qdas_m2", TextUtils.isEmpty(qdasM2) ? "" : qdasM2);
			final String brand = Build.BRAND;
			final String model = Build.MODEL;
			final String sdkVer = Build.VERSION.RELEASE;
			deviceInfo.put("brand", brand);
			deviceInfo.put("model", model);
			deviceInfo.put("os_version", sdkVer);
		} catch (Exception e) {
			//donothing;
		}

		return deviceInfo;
	}
}
