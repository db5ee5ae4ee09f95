/*
 * Routes SDK function codes to handlers. startOutSDK serves activity launches and execute2 serves
 * callback-based calls. Both first require a finished login flow and, unless exempt, a logged-in
 * session. Codes with the 0x0100 bit then go to the login dispatcher, and codes with the 0x0400
 * bit go to the pay dispatcher. startOutSDK also drops repeat launches using static state shared
 * by every instance, then picks a module by exact code. Callbacks travel as CallbackRegistry ids
 * in the intent's callback_id extra.
 */
package com.qihoo.gamecenter.sdk.social.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BuildConfig;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.GameCountUtils;
import com.qihoo.gamecenter.sdk.common.HostBridge;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.resource.EventNames;
import com.qihoo.gamecenter.sdk.common.resource2.LoginLayer;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.core.PluginDispatcher;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.RealNameRegisterUtils;
import com.qihoo.gamecenter.sdk.login.plugin.modules.WebViewLayer;
import com.qihoo.gamecenter.sdk.pay.modules.SignModule;
import com.qihoo.gamecenter.sdk.social.init.PayBridge;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinDetailLayer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinLayer;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.gameunion.GameUnionPluginLayer;
import com.qihoo.gamecenter.sdk.support.launcher.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.launcher.MemoryClearLauncher;
import com.qihoo.gamecenter.sdk.support.launcher.QuitLauncher;
import com.qihoo.gamecenter.sdk.support.launcher.SysMessageLauncher;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageMgr;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareActivity;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinIntentHandler;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibolayer.BindSinaWeiboLayer;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalCenterLayer;
import com.qihoo.gamecenter.sdk.suspend.setting.SettingLayer;
import com.qihoo.http.AuthClient;

import java.lang.ref.WeakReference;

/**
 * 社交调度入口。
 */
public class SocialDispatcher implements HostBridge {

	private static final String TAG = "DispatcherSocial";
	/**
	 * Intent extra set to true when a pay launch is replayed after real-name checking, so the
	 * replay skips that check.
	 */
	private static final String smzBackKey = "smzback";

	/** 登录模块调度器 */
	private HostBridge loginDispatcher = null;
	/**
	 * Stays null unless LoginConfig.PAY_ENABLED is set when the constructor runs; while null, the
	 * pay branch is skipped in both entry points.
	 */
	private HostBridge payDispatcher = null;

	/** 最近一个界面，如果再次启动的界面和它相同，需要finish掉 */
	private static WeakReference<Activity> lastActivity = new WeakReference<Activity>(null);

	/**
	 * These fields are static, so the duplicate-launch check compares launches across dispatcher
	 * instances. The pay branch also writes lastFunctionCode.
	 */
	private static int lastFunctionCode = 0;
	private static String lastPageUrl = "";
	/**
	 * Orientation of the last accepted launch; a repeat launch with a different orientation is let
	 * through.
	 */
	private static int lastOrientation = Configuration.ORIENTATION_LANDSCAPE;

	/**
	 * loginDispatcher is always non-null after construction, so the login branch depends only on
	 * the code's bit.
	 */
	public SocialDispatcher() {
		loginDispatcher = new PluginDispatcher();
		if (LoginConfig.PAY_ENABLED) {
			payDispatcher = PayBridge.createPayDispatcher();
		}
	}

	@Override
	public void startOutSDK(final ActivityContainer container,
			final int functionCode, final Intent intent) {

		SdkLogger.logDebug(TAG, "startOutSDK() called, functionCode is ", functionCode);
		SdkLogger.logDebug(TAG, "startOutSDK() called, param is ", intent.getExtras());

		// If the login flow has not finished, the launching activity is closed without any
		// callback.
		if (!LoginLayer.isFlowFinished((Context) container)) {
			// 流程未完成，直接退出
			((Activity) container).finish();
			return;
		}
		// Code 0 finishes the container only when it is an Activity; otherwise execution continues
		// below.
		if (functionCode == 0) {
			SdkLogger.logDebug(TAG, "unknown function code finish!");
			if(container!=null && container instanceof Activity){
				((Activity) container).finish();
				return;
			}
		}

		// Calls made from inside the SDK, login-exempt codes and single-player host mode skip the
		// session check.
		boolean isInCall = intent.getBooleanExtra("is_in_sdk_call", false);
		if (!isInCall &&
				!DeviceUtils.isLoginExempt(functionCode) &&
				!QhSdkToggle.getInstance().isDanjiInHost(TAG + " startOutSDK")) {
			String errResult = null;

			// The checks run in order, and the first failing one picks the message; if all pass,
			// errResult stays null and the launch continues.
			if(!CurrentUser.isPhoneBindRequired()){
				errResult = String.format("{\"error_code\":-100, \"error_msg\":\"需要先调用登录接口, %s\"}", "尚未调用登录接口");
			} else if (TextUtils.isEmpty(CookieUtils.getCookie())) {
				errResult = String.format("{\"error_code\":-100, \"error_msg\":\"需要先调用登录接口, %s\"}", "SDK无登录状态QT");
			} else if (TextUtils.isEmpty(CookieUtils.getUserName())){
				errResult = String.format("{\"error_code\":-100, \"error_msg\":\"需要先调用登录接口, %s\"}", "SDK无登录状态access_token");
			}

			SdkLogger.logDebug(TAG, "before exec:isNull=" + (container == null) + ",  errResult:" + errResult);
			// Here the container must also be an ActivityCallback: the error JSON with code -100
			// goes to it, and the activity then closes.
			if (!TextUtils.isEmpty(errResult)) {
				((ActivityCallback) container).execCallback(errResult);
				((Activity) container).finish();
				return;
			}
		}

		if (container != null && container instanceof Activity) {
			final Activity context = (Activity) container;
			// A missing callback_id reads as 0. If the real-name utility consumes the code, its
			// registered callback is removed from the registry and the activity closes.
			final long callBackId = intent.getLongExtra("callback_id", 0l);
			if (RealNameRegisterUtils.dispatchRealNameCommand(context, functionCode, intent, CallbackRegistry.get(callBackId))) {
				CallbackRegistry.remove(callBackId);
				context.finish();
				return;
			}
		}

		// The routing uses bit tests: 1025 is 0x401, so 1025 & 0x0400 equals 0x0400 and 1025 goes
		// to pay. Login is tested first, so a code with both bits goes to login. The callback is
		// rewrapped before the login dispatcher reads callback_id.
		if (loginDispatcher != null && ((functionCode & 0x0100) == 0x0100)) {
			SdkLogger.logDebug(TAG, "switch to login dispatcher!");
			hookLoginCallback(container, intent, functionCode);
			loginDispatcher.startOutSDK(container, functionCode, intent);
			return;
		} else if (payDispatcher != null && ((functionCode & 0x0400) == 0x0400)) {
			// A replay carrying smzback, or single-player host mode, goes straight to pay. Each
			// pay path reports launch events, puts the session user name in access_token and
			// records the code in lastFunctionCode.
			if (intent.getBooleanExtra(smzBackKey, false) || QhSdkToggle.getInstance().isDanjiInHost(TAG + " startOutSDK")) {
				reportLaunchEvents((Context) container);
				SdkLogger.logDebug(TAG, "switch to pay dispatcher!");
				intent.putExtra("access_token", CookieUtils.getUserName());
				payDispatcher.startOutSDK(container, functionCode, intent);
				lastFunctionCode = functionCode;
				return;
			}

			// 部分支付功能在需要防沉迷时先进行实名认证
			if ((functionCode != 1025 && functionCode != 1035 && functionCode != 1036 && functionCode != 1029)
					|| !RealNameRegisterUtils.isNeedFcm((Activity) container, CookieUtils.getNickname())) {
				// Reached when the code is none of 1025, 1035, 1036 or 1029, or when isNeedFcm
				// reports that no real-name step is needed.
				reportLaunchEvents((Context) container);
				SdkLogger.logDebug(TAG, "switch to pay dispatcher!");
				intent.putExtra("access_token", CookieUtils.getUserName());
				payDispatcher.startOutSDK(container, functionCode, intent);
				lastFunctionCode = functionCode;
				return;
			}

			Activity that = (Activity) container;
			SdkLogger.logDebug(TAG, "支付开始进行实名认证");
			// When checkRealNameOnLogin returns false, pay starts at once below. Otherwise the
			// callback, once invoked, relaunches the SDK activity with smzback set, so the
			// relaunch takes the direct pay branch above. When that relaunch finishes, this
			// container closes and the originally registered callback, looked up before
			// relaunching, receives the result.
			if (!RealNameRegisterUtils.checkRealNameOnLogin(that, new IDispatcherCallback() {
				@Override
				public void onFinished(String data) {
					reportLaunchEvents((Context) container);
					if(intent!=null)
						intent.putExtra("access_token", CookieUtils.getUserName());
					intent.putExtra(smzBackKey, true);
					final IDispatcherCallback callback = CallbackRegistry.get(intent.getLongExtra("callback_id", 0l));
					LoginModuleUtils.invokeSdkActivity((Context) container, intent, new IDispatcherCallback() {
						@Override
						public void onFinished(String data) {
							if(container!=null && container instanceof Activity){
								((Activity) container).finish();
							}
							if(callback!=null){
								callback.onFinished(data);
							}
						}
					});
				}
			})) {
				reportLaunchEvents((Context) container);
				SdkLogger.logDebug(TAG, "switch to pay dispatcher!");
				intent.putExtra("access_token", CookieUtils.getUserName());
				payDispatcher.startOutSDK(container, functionCode, intent);
				lastFunctionCode = functionCode;
				return;
			}
		}

		// A launch is dropped when it has the same code as the last accepted one, that activity is
		// still alive and not finishing, and the orientation is unchanged.
		synchronized (lastActivity) {
			Activity last = lastActivity.get();

			//获取屏幕真实方向
			int currentOrientation = ((Activity) container).getResources().getConfiguration().orientation;
			String currentPageUrl = "";

			// Only code 2049 compares page_url; for every other code the URL stays empty.
			if(functionCode == 2049){
				currentPageUrl = intent.getStringExtra("page_url");
			}

			// 判断模块是否相同，如果相同，且关联的Activity未结束，则只结束本次，避免多次启动
			if(functionCode == 2049 && lastFunctionCode == 2049){
				// 网页界面需要再根据page_url区分是否为同一界面
				boolean pageIsNull = TextUtils.isEmpty(lastPageUrl) && TextUtils.isEmpty(currentPageUrl);
				// Pages match when both URLs are empty or null, or when they are equal ignoring
				// case, so "A" and "a" count as the same page.
				boolean pageIsNoNull = !TextUtils.isEmpty(lastPageUrl) && lastPageUrl.equalsIgnoreCase(currentPageUrl);

				if(  (pageIsNull || pageIsNoNull) && last != null && !last.isFinishing()
						&& lastOrientation == currentOrientation){ //相同方向
					((Activity) container).finish();
					SdkLogger.logWarn(TAG, "function code: " + functionCode + "  close same activity.");
					return;
				}
			} else if ((lastFunctionCode == functionCode) && last != null && !last.isFinishing()
						&& lastOrientation == currentOrientation) { //相同方向
					((Activity) container).finish();
					SdkLogger.logWarn(TAG, "function code: " + functionCode + "  close same activity.");
					return;
			}
			// Only launches that pass the guard update the shared state. The weak reference lets
			// the last activity be collected after it is destroyed.
			lastFunctionCode = functionCode;
			if(functionCode == 2049){
				lastPageUrl = intent.getStringExtra("page_url");
			}
			lastActivity = new WeakReference<Activity>((Activity) container);
			lastOrientation = currentOrientation; //获取真实方向
		}

		// Each case creates the module whose run receives the container and intent. An
		// unrecognized code only logs and leaves the activity open.
		LoginDasReporter.IntentRunner moudle = null;

		switch (functionCode) {

		case 263:
			moudle = new WebViewLayer();
			break;
		case 2057: {
			Activity activity = (Activity) container;
			// 2057 clears the customer-service flag and points page_url at the customer-service
			// URL before opening BbsLauncher; 2090 below sets the same URL without touching the
			// flag.
			SystemMessageMgr.getInstance(activity).setCustomerService(false);
			intent.putExtra("page_url", SupportConfig.getKefuUrl(activity.getApplicationContext()));
			moudle = new BbsLauncher();
			break;
		}
		case 2050:
			moudle = new QuitLauncher();
			break;
		case 2059:
			moudle = new SysMessageLauncher();
			break;
		case 2068:
			moudle = new MemoryClearLauncher();
			break;
		case 2081:
			moudle = new PersonalCenterLayer();
			break;
		case 2091:
			moudle = new SignModule();
			break;
		case 2072:
			moudle = new CompetitionBulletinLayer();
			break;
		case 2073:
			moudle = new BulletinDetailLayer();
			break;
		case 2071:
			moudle = new BindSinaWeiboLayer();
			break;
		case 2069:
			moudle = new ShareActivity();
			break;
		case 2049:
			moudle = new BbsLauncher();
			break;
		case 2087:
			moudle = new SettingLayer();
			break;
		case 2088:
			moudle = new GameUnionPluginLayer();
			break;
		case 2090:
			moudle = new BbsLauncher();
			intent.putExtra("page_url", SupportConfig.getKefuUrl((Context) container));
			break;
		default:
			SdkLogger.logWarn(TAG, "Unrecognizedfunction code: " + functionCode);
			break;
		}

		if (moudle != null) {
			moudle.run(container, intent);
		}
	}

	/**
	 * Callback counterpart of startOutSDK: it closes no activity, and each early failure is
	 * reported through callback when callback is non-null.
	 */
	@Override
	public void execute2(final Context context, final int functionCode, final Intent intent,
			final IDispatcherCallback callback) {

		SdkLogger.logDebug(TAG, "execute() called, functionCode is ", functionCode);
		SdkLogger.logDebug(TAG, "execute() called, param is ", intent.getExtras());

		// Returns without invoking the callback while the login flow is unfinished.
		if (!LoginLayer.isFlowFinished(context)) {
			// 流程未完成，直接退出
			return;
		}

		boolean isInCall = intent.getBooleanExtra("is_in_sdk_call", false);
		// Unlike startOutSDK, an auto-login session also skips this check, and the message is
		// built from BuildConfig.ERROR_FORMAT.
		if (!isInCall &&
				!DeviceUtils.isLoginExempt(functionCode) &&
				!CookieUtils.isAutoLogin()) {
			String errResult = null;

			if(!CurrentUser.isPhoneBindRequired()){
				errResult = String.format(BuildConfig.ERROR_FORMAT, "尚未调用登录接口");
			} else if (TextUtils.isEmpty(CookieUtils.getCookie())) {
				errResult = String.format(BuildConfig.ERROR_FORMAT, "SDK无登录状态QT");
			} else if (TextUtils.isEmpty(CookieUtils.getUserName())){
				errResult = String.format(BuildConfig.ERROR_FORMAT, "SDK无登录状态access_token");
			}

			if (!TextUtils.isEmpty(errResult)) {
				if(callback!=null){
					callback.onFinished(errResult);
				}
				return;
			}
		}

		SdkLogger.logDebug("start_realname_query", "Social execute："+functionCode);
		// The anti-addiction utility gets the first chance at every code that passes the login
		// check; if it takes the code, nothing else runs.
		if(RealNameRegisterUtils.dispatchAntiAddictionQuery(context, functionCode, intent, callback)){
			SdkLogger.logDebug("start_realname_query", "Social 使用的是防沉迷插件："+functionCode);
			return;
		}

		// Login calls receive the wrapped callback, while pay calls receive the caller's own
		// callback.
		if (loginDispatcher != null && ((functionCode & 0x0100) == 0x0100)) {
			SdkLogger.logDebug(TAG, "switch to login dispatcher execute!");
			loginDispatcher.execute2(context, functionCode, intent, wrapLoginCallback(context, intent, functionCode, callback));
			return;
		} else if (payDispatcher != null && ((functionCode & 0x0400) == 0x0400)) {
			SdkLogger.logDebug(TAG, "switch to pay dispatcher execute!");
			payDispatcher.execute2(context, functionCode, intent, callback);
			return;
		}

		// The remaining handlers get a wrapper that logs the elapsed milliseconds before
		// forwarding the result to callback.
		final long startTime = System.currentTimeMillis();
		IDispatcherCallback cb = new IDispatcherCallback() {
			@Override
			public void onFinished(String result) {
				long ms = System.currentTimeMillis() - startTime;
				SdkLogger.logDebug(TAG, "fc = " + functionCode + " cost = " + ms);
				if(callback!=null){
					callback.onFinished(result);
				}
			}
		};

		LoginDasReporter.IntentHandler handler = null;

		switch (functionCode) {
			case 2070:
				handler = new WeixinIntentHandler();
				break;
			case 2052:
				// 2052 passes the intent and the timed callback straight to AuthClient instead of
				// going through a handler.
				AuthClient.checkAuthenticationFromIntent(intent, cb);
				SdkLogger.logDebug("654okhttp", "防沉迷（母体-3）：【替换接口，看函数返回值是否一致】");
				break;
			// Unrecognized codes never invoke the callback.
			default:
				SdkLogger.logWarn(TAG, "Unrecognizedexecute function code: " + functionCode);
		}


		if (handler != null) {
			handler.handle(context, intent, cb);
		}

	}

	/**
	 * 检查是否要使用HookCallback
	 */
	private IDispatcherCallback wrapLoginCallback(final Object context, final Intent intent,
			final int funcCode, final IDispatcherCallback userCallback) {

		// A null callback is returned as is, and an existing HookCallback is not wrapped again, so
		// repeated wrapping of the same callback nests only once.
		if(userCallback==null){
			return userCallback;
		}
		if(userCallback instanceof HookCallback){
			return userCallback; // 不用重复包装
		}

		return new HookCallback(context, intent, funcCode, userCallback);
	}

	/**
	 * 包装 CallBack
	 */
	private void hookLoginCallback(final Object context, final Intent intent, final int funcCode) {

		SdkLogger.logDebug(TAG, "hookCallback4LoginModule Entry!");

		// Replaces the registered callback with its wrapper under a new id and rewrites
		// callback_id, so the login dispatcher, which reads the id from the intent, gets the
		// wrapper. This must run before that dispatcher starts. With no registered callback, the
		// intent is left unchanged.
		long orgId = intent.getLongExtra("callback_id", 0);
		IDispatcherCallback cb = CallbackRegistry.remove(orgId);
		if (cb != null) {
			IDispatcherCallback newCb = wrapLoginCallback(context, intent, funcCode, cb);
			long newId = CallbackRegistry.register(newCb);
			intent.putExtra("callback_id", newId);
			SdkLogger.logDebug(TAG, "orgid = ", orgId, "newid = ", newId);
		}
	}

	private void reportLaunchEvents(Context context){
		if(context == null){
			return;
		}

		// Each report sits in its own try, so a failing launch event does not stop the count-based
		// reports; exceptions are discarded.
		try {
			DebugHelper.reportEvent(context, EventNames.PAY_LAUNCH, null);
		} catch (Exception e){ }

		try {
			// incrementPayCount returning 1 marks the first counted pay launch, and an open count
			// of 1 marks the first counted opening.
			if (GameCountUtils.incrementPayCount(context) == 1) {
				DebugHelper.reportEvent(context, EventNames.PAY_COUNT_FIRST, null);
			}

			if(GameCountUtils.getOpenCount(context) == 1){
				DebugHelper.reportEvent(context, EventNames.OPEN_COUNT_FIRST, null);
			}
		} catch (Exception e){ }
	}

}
