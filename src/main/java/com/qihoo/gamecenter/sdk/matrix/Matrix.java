package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.antispam.holmes.HolmesSdk;
import com.qihoo.antispam.holmes.config.HolmesConfig;
import com.qihoo.download.core.base.init.ModuleInitializer;
import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.debug.QhSdkToggle2;
import com.qihoo.gamecenter.debug.SdkTypeFlags;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.ErrorResults;
import com.qihoo.gamecenter.sdk.common.GameCountUtils;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LifeCycleListenerManager2;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.SdkConstants;
import com.qihoo.gamecenter.sdk.common.SdkGlobals;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnosis.DiagnosisDispatcher;
import com.qihoo.gamecenter.sdk.common.resource.EventNames;
import com.qihoo.gamecenter.sdk.common.resource.StatInitializer;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.config.DomainHostManager;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.DudaiFfStore;
import com.qihoo.gamecenter.sdk.common.utils.EmulatorUtils;
import com.qihoo.gamecenter.sdk.common.utils.GlobalFlags;
import com.qihoo.gamecenter.sdk.common.utils.HeartbeatTimer;
import com.qihoo.gamecenter.sdk.common.utils.MessageSdkInitializer;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.SensitiveInfoStore;
import com.qihoo.gamecenter.sdk.hook.HookInstaller;
import com.qihoo.gamecenter.sdk.jni.QHSdkJNI;
import com.qihoo.gamecenter.sdk.login.partner.qiku.CoolCloudManager;
import com.qihoo.gamecenter.sdk.login.auth.request.LoginLogic;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialDispatcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.HorseLampInitializer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.IndividualBulletinManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.IndividualHorselampManager;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.gameunion.GameUnionHelper;
import com.qihoo.gamecenter.sdk.support.httpscert.HttpsCerUpdateTask;
import com.qihoo.gamecenter.sdk.support.initdata.InitDataHandler;
import com.qihoo.gamecenter.sdk.support.netdiagnoser.NetDiagnoserImpl;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;
import com.qihoo.gamecenter.sdk.support.wxlogin.WXLoginer;
import com.qihoo.gamecenter.sdk.suspend.QSuspendAgent;
import com.qihoo.gamecenter.sdk.suspend.check.FloatWindowManager;
import com.qihoo.sdkplugging.biz.pluginconf.PluginLoginOffReceiver;
import com.qihoo.sdk.ureport.QHUReport;
import com.qihoo.sdkplugging.common.PluggingUtils;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingInfo;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.common.LoadLib;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * All state is static, so one process shares a single SDK session. activitySet gates execute,
 * invokeActivity, destroy and the report methods.
 */
public class Matrix {

	private static final String TAG = "Matrix";

	/**
	 * Set by setActivity before its application-init check and cleared only by destroy. Even a
	 * setActivity that returned early therefore lets the gated entry points run.
	 */
	private static boolean activitySet;
	private static boolean applicationInitialized;
	private static boolean fromMarket;

	/**
	 * Runs at most once per process. A null application is ignored and leaves the flag unset, so a
	 * later call can still initialize. The flag is set before any work, so an exception partway
	 * through is not retried.
	 */
	public static void initInApplication(Application application) {

		if (application != null && !applicationInitialized) {

			applicationInitialized = true;

			QhSdkToggle2 qhSdkToggle2 = new QhSdkToggle2();

			boolean isOverseas = com.qihoo.gamecenter.sdk.common.utils.DeviceUtils.isOverseas();

			// Overseas devices skip these setters, so SdkTypeFlags keeps whatever values it
			// already had. The check below reads the toggle directly and runs either way.
			if (!isOverseas) {
				SdkTypeFlags.setDanjiSdk(qhSdkToggle2.isDanjiSdk());
				SdkTypeFlags.setDudai(qhSdkToggle2.isDudai());
			}

			if (qhSdkToggle2.isDanjiSdk()) {
				com.qihoo.gamecenter.sdk.common.SdkConstants.ensureSdkDirs();
			}

			SensitiveInfoStore.clear(application);

			// 初始化JNI
			QHSdkJNI.initJni();

			StatInitializer.init(application);

			SdkLogger.logDebug(TAG, "initInApplication(). before HostPluginBizCallback.initBizCallback().");
			DebugHelper.initPushDelegate(application.getApplicationContext(), SdkPushDelegate.getInstance());
			SdkLogger.logDebug(TAG, "initInApplication(). after HostPluginBizCallback.initBizCallback().");


			com.qihoo.http.client2.OkHttpClientHolder.initCacheDir();

			MessageSdkInitializer.initMessageSdk(application.getApplicationContext());
			
			// These two checks read the QhSdkToggle singleton, not the qhSdkToggle2 instance used
			// above.
			if (QhSdkToggle.getInstance().isDudai()) {
			DudaiFfStore.clear(application);
			  }

			if (QhSdkToggle.getInstance().isDudai()) {
				initHolmes(application);
			}
		}
	}

	/**
	 * Every Throwable is swallowed, so anti-spam setup can never abort initInApplication. The
	 * channel is only logged, not put into the config.
	 */
	private static void initHolmes(Application application) {
		try {
			HolmesConfig config = new HolmesConfig();
			config.mDebugMode = QhSdkToggle.getInstance().isSandBox();
			final String appkey = Matrix.getAppKey(application.getApplicationContext());
			config.mAppkey = appkey;
			final String channel = getChannel(application.getApplicationContext());
			config.mAppVersionCode = SocialUtils.getAppVersionCode(application.getApplicationContext()) + "";
			HolmesSdk.init(application, config);
			Log.d("tag_holmes", "appkey:" + appkey);
			Log.d("tag_holmes", "channel:" + channel);
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}


	/**
	 * False until setActivity or onNewIntent reads the launch extra. It always reflects the most
	 * recent intent seen.
	 */
	public static boolean isFromMarket() {
		return fromMarket;
	}

	public static void attachBaseContext(Context context, boolean isDebug) {

		SdkLogger.logDebug("", TAG, "attachBaseContext: run");
	}

	private static PluginLoginOffReceiver loginOffReceiver;
	/**
	 * Called from the plugin load-finish callback. The receiver is registered on the application
	 * context, not the activity.
	 */
	private static void registerLoginOffReceiver(Activity activity) {
		loginOffReceiver = new PluginLoginOffReceiver();
		PluginLoginOffReceiver.registReceiver(activity.getApplicationContext(), loginOffReceiver);
	}

	public static String getAppKey(Context context) {
		return AppInfo.getSdkId(context);
	}

	public static void onRestart(Activity activity) {

		SdkLogger.logDebug("", TAG, "onRestart: run");
	}

	public static String getDeviceId(Context context) {
		return AppInfo.getAppDeviceId(context);
	}

	@Deprecated
	public static String getVersionName(Context context) {
		return getSdkVersionName(context);
	}

	public static void warmUp() {
	}

	/**
	 * The context is unused. The value is a compile-time constant.
	 */
	public static int getVersionCode(Context context) {
		return SDKVersion.SDK_NEW_VERSION_CODE;
	}

	public static void openFloatWindow(Activity activity) {

		ApkPluggingManager.openFloatWindow(activity);
	}

	private static void sendDestroyBroadcast(Context context) {

		Intent intent = new Intent("action_matrix_destroyed");
		context.sendBroadcast(intent);
	}

	/**
	 * Returns false for a null context without checking. The event is reported on every call that
	 * finds the cloud-play file.
	 */
	private static boolean reportHaiMaYun(Context context){
		if(context == null){
			return false;
		}
		boolean isHaimayun = EmulatorUtils.isHaimaCloudPlay(ApkPluggingManager.getInstance().getHaiMaYunFileName(), true);
		if(isHaimayun){
			StatReporter.reportEvent(context, EventNames.HAIMA_CLOUD_PLAY, (HashMap<String, String>) null);
		}
		return  isHaimayun;
	}

	private static void initStatistics(final Activity activity) {

		com.qihoo.download.util.AppContext.setAppContext(activity.getApplicationContext());
	}

	public static void onPause(Activity activity) {

		SdkLogger.logDebug("", TAG, "onPause: run");
	}

	/**
	 * Returns null if any lookup or put throws. org.json drops a key whose value is null, so
	 * absent ids are simply missing from the output.
	 */
	public static String getDeviceInfoJson(Context context) {

		String deviceInfoJson;

		try {
			String m1 = DeviceUtils.getM1(context);
			String m2 = DeviceUtils.getM2(context);
			String qdasM2 = QhOaidUtils.getQdasM2(context);
			String oaid = QhOaidUtils.getOaidFromSdk();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("m1", m1);
			jsonObject.put("m2", m2);
			jsonObject.put("qdas_m2", qdasM2);
			jsonObject.put("oaid", oaid);
			deviceInfoJson = jsonObject.toString();
		} catch (Exception e) {
			deviceInfoJson = null;
		}

		return deviceInfoJson;
	}

	public static void onResume(Activity activity) {

		SdkLogger.logDebug("", TAG, "onResume: run");
	}

	public static void onStart(Activity activity) {

		SdkLogger.logDebug("", TAG, "onStart: run");
	}

	public static void onStop(Activity activity) {

		SdkLogger.logDebug("", TAG, "onStop: run");
	}

	public static String getSdkVersionName(Context context) {

		return SDKVersion.SDK_NEW_VERSION_NAME;
	}

	public static String getChannel(Context context) {
		return AppInfo.getAppId(context);
	}

	public static PluggingInfo getPluginInfo(ArrayList<String> pluginInfoList) {
		return ApkPluggingManager.getInstance().getPluginInfomation(pluginInfoList);
	}


	/**
	 * Order matters: the activity, app context and activitySet are recorded before the
	 * application-init check. initComponents registers the CP callback before initSdk can invoke
	 * it.
	 */
	public static void setActivity(final Activity activity,
			final CPCallBackMgr.MatrixCallBack callback, boolean debugMode) {

		SdkLogger.logDebug(TAG, "setActivity begin");

		// 设置SDK的上下文
		SdkGlobals.currentActivity = activity;

		com.qihoo.download.util.AppContext.setAppContext(activity.getApplicationContext());

		activitySet = true;
		// Assumes the activity has an intent. A missing extra yields false.
		Intent currentIntent = activity.getIntent();
		fromMarket = currentIntent.getBooleanExtra("is_from_360_market", false);

		SdkConstants.initDebug(activity, debugMode);

		SdkConstants.warnNotOnUiThread("360SDK提醒您：游戏没有运行在 UI 主线程，应当在 UI 主线程调用 Matrix.setActivity 方法");

		// activitySet is always true here, so this only tests applicationInitialized. Returning
		// skips all init below but leaves activitySet true.
		if (activitySet && !applicationInitialized) {
			SdkConstants.warnNotInitInApplication("360SDK提醒您：请您的在 Application onCreate 中调用 Matrix.initInApplication(Application) 方法");
			return;
		}

		SdkConstants.bindActivity(activity);

		initComponents(activity, callback);

		initLoadLibAndQcoin(activity);
		initLoginAndTrust();
		initStatistics(activity);

		// The count is persisted per activity context. FIRST_OPEN fires only when it reaches
		// exactly 1. On the third launch openCtns is "3".
		final int openCount = GameCountUtils.incrementOpenCount(activity);
		if (openCount == 1) {
			// 首次打开游戏
			StatReporter.reportEvent(activity, EventNames.FIRST_OPEN, (HashMap<String, String>) null);
		}

		// This map is shared with the plugin callback, which may add errMsg650. Events reported
		// after that carry the error text.
		HashMap<String, String> eventParamsMap = new HashMap<String, String>();
		eventParamsMap.put("openCtns", openCount + "");
		StatReporter.reportEvent(activity, EventNames.INIT_VERSION_PREFIX + SDKVersion.SDK_NEW_VERSION_CODE, eventParamsMap); // 区分版本统计初始化
		StatReporter.reportEvent(activity, EventNames.INIT, eventParamsMap); // 初始化


		// A true result hands initSdk to onLoadFinish. A false result runs initSdk right here,
		// followed by the failure stats.
		if (ApkPluggingManager.getInstance().initApkPluggingManager(activity, new PluggingHostProxy(activity), new ApkPluggingManager.LoadPluggingCallBack() {
			@Override
			public void onLoadInitData(String jsonString) {
				// The parameter is only tested for emptiness. The JSON handed on is fetched again
				// from the manager.
				if (!TextUtils.isEmpty(jsonString)) {

					InitDataHandler.handleInitJson(activity, ApkPluggingManager.getInstance().getInitJsonString());
				}
			}
			@Override
			public void onLoadFinish() {
				initSdk(activity, callback);
				//注册登出的接听receiver
				registerLoginOffReceiver(activity);

				ApkPluggingManager.getInstance().doPluggingCommand(0x01, 0x1f, 0x0e,  null);
				if (ApkPluggingManager.getInstance().isPluginCanWork()) {
					// If the version cannot be read, PLUGIN_VERSION_CODE keeps its previous value.
					try {
						SDKVersion.PLUGIN_VERSION_CODE = ApkPluggingManager.getInstance().getMainPluginV();
					} catch (Exception e) {

					}
					StatReporter.reportEvent(activity, EventNames.INIT_PLUGIN_OK, eventParamsMap); // 初始化
					//插件能工作
					if (ApkPluggingManager.getInstance().isDoPayWithPlugin()) {
						SdkLogger.logDebug(TAG, "云控使用插件进行支付");
						StatReporter.reportEvent(activity, EventNames.PAY_WITH_PLUGIN, (HashMap<String, String>) null);
					}
					if (ApkPluggingManager.getInstance().isDoLoginWithPlugin()) {
						SdkLogger.logDebug(TAG, "云控使用插件进行登录");
						StatReporter.reportEvent(activity, EventNames.LOGIN_WITH_PLUGIN, (HashMap<String, String>) null);
					}
				} else {
					String pluginIniterr = ApkPluggingManager.getInitErrorInfo();
					if (!TextUtils.isEmpty(pluginIniterr)) {
						eventParamsMap.put("errMsg650", pluginIniterr);
						SdkLogger.logDebug(TAG, "init errinfo1:" + pluginIniterr);
					}
					StatReporter.reportEvent(activity, EventNames.INIT_PLUGIN_FAIL, eventParamsMap); // 初始化
				}
			}
		})) {
			//插件的统计都在这里，保证插件的initSdk在些之前
		} else {
			initSdk(activity, callback);
			String pluginIniterr = ApkPluggingManager.getInitErrorInfo();
			if (!TextUtils.isEmpty(pluginIniterr)) {
				eventParamsMap.put("errMsg650", pluginIniterr);
				SdkLogger.logDebug(TAG, "init errinfo1:" + pluginIniterr);
			}
			StatReporter.reportEvent(activity, EventNames.INIT_PLUGIN_FAIL, eventParamsMap); // 初始化
			if (!PluggingUtils.isSupportPlugging()) {
				StatReporter.reportEvent(activity, EventNames.PLUGGING_UNSUPPORTED, eventParamsMap); // 初始化
			}
		}

	}

	private static void initSdk(final Activity activity, CPCallBackMgr.MatrixCallBack callback) {
		SdkLogger.logDebug(TAG,
						"activity == NULL ：",
						activity == null,
						"  ,applicationContext == NULL ：",
						activity.getApplicationContext() == null
				);


		//反馈海马玩云服务
		reportHaiMaYun(activity);

		QSuspendAgent.init(activity);
		// Bulletin and horse-lamp managers start only when the plugin is not working or its main
		// version is below 900.
		if((!(ApkPluggingManager.apkPluginIsWork())) || (ApkPluggingManager.getInstance().getMainPluginV() < 900)){
			FloatWindowManager.getInstance().sendManualShowFloatMessage();

			CompetitionBulletinManager.getInstance().init(activity, "初始化");
			CompetitionBulletinInitializer.getInstance().initialize(activity);
			IndividualBulletinManager.getInstance().setActivity(activity);

			HorseLampInitializer.getInstance().init(activity);
			IndividualHorselampManager.getInstance().setActivity(activity);
		}
		CoolCloudManager.getInstance().init(activity);
		GlobalFlags.coolCloudState = CoolCloudManager.getInstance().getState();
		DiagnosisDispatcher.getInstance().setDelegate(new NetDiagnoserImpl());
		
		GameUnionHelper.initHostApi(activity);

		SupportConfig.fetchQuitConfig(activity);

		HookInstaller.installHook(activity);

		SdkLogger.logDebug(TAG, "mOrentation:" + activity.getResources().getConfiguration().orientation);

		Log.i(TAG, "Matrix init");
		SdkLogger.logDebug(TAG, "init e");

		// Each init resets this to true, overriding any setKillApp call made before setActivity.
		QuitView.isKillSelf = true;

		// The CP callback gets code 2092 only after all steps above have run.
		if (callback != null) {
			callback.execute(activity, 2092, "initsuccess");
		}

		// Must match the condition in destroy, which stops the same heartbeat.
		boolean isHaimayun = EmulatorUtils.isHaimaCloudPlay(ApkPluggingManager.getInstance().getHaiMaYunFileName(), true);
		if (!(EmulatorUtils.isEmulator()) && isHaimayun) {
			HeartbeatTimer.start(activity);
		}


	}

	private static void initLoginAndTrust(){
		LoginLogic.setTrustAllCertificates(false);
		ApkPluggingManager.initTrustAllCer();
	}

	private static void initLoadLibAndQcoin(Activity activity){
		LoadLib.loadlib(activity.getApplicationContext());
		// The path embeds the SDK version code. A code of 100 gives "360sdk_res/res_100_7.dat".
		QcoinUtil.setResFullPath("360sdk_res/res_" + SDKVersion.SDK_NEW_VERSION_CODE + "_7.dat");
		QcoinUtil.setDebugUrl(false);
	}

	/**
	 * Stores the CP callback before anything else, so later init steps can reach it.
	 */
	private static void initComponents(final Activity activity, CPCallBackMgr.MatrixCallBack callback) {

		CPCallBackMgr.setMatrixCallBack(callback);

		// 检测AsyncTask类
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Class
							.forName("android.os.AsyncTask");
				} catch (ClassNotFoundException e) {
					SdkLogger.logError(TAG, e.toString());
				}
			}
		});

		CurrentUser.initCryptKey(activity);
		ModuleInitializer.init(activity.getApplicationContext());

		HttpsCerUpdateTask.startCertUpdate(activity.getApplicationContext());

		DomainHostManager.getInstance(activity).updateFromServer();
	}

	public static String getUnionId(Context context) {
		return AppInfo.readChannelFromApk(context);
	}


	public static void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {

		SdkLogger.logDebug("", TAG, "onActivityResult: run");
	}

	public static void onNewIntent(Activity activity, Intent intent) {

		// A new intent without the extra resets fromMarket to false.
		fromMarket = intent.getBooleanExtra("is_from_360_market", false);
		SdkLogger.logDebug("", TAG, "onNewIntent: run");
	}

	public static void dispatchIntent(Intent intent) {

		// Does nothing when no WeChat login is in progress.
		WXLoginer current = WXLoginer.getCurrentLogin();

		if (current == null) {
			return;
		}

		current.handleWXIntent(intent);
	}

	/**
	 * 反馈游戏CP 统计数据接口
	 * 
	 */
	public static boolean statEventInfo(Context context,
										HashMap<String, String> eventParams) {

		// Requires a prior setActivity. The caller's map is changed in place: its "qid" entry is
		// overwritten with the current value.
		if (!activitySet) {
			SdkLogger.logDebug(TAG, "[statEvent] not init");

			return false;
		}

		if (eventParams == null || context == null) {
			return false;
		}

		SdkLogger.logDebug(TAG, "[statEvent] enter");
		String qid = CookieUtils.getNickname();
		eventParams.put(QID, qid);
		StatReporter.reportEvent(context, "game_cp_event_get_user", eventParams);

		return true;
	}

	/**
	 * Entries in mapParams are added last, so they override the fixed fields with the same key.
	 * The role record goes to the user-report service; true only means setActivity has run.
	 */
	public static boolean reportRoleEvent(String id, String roleId,
										  String roleName, String roleLevel, String zoneId, String zoneName,
										  String balance, String vip, String partyName,
										  HashMap<String, String> mapParams) {
		if (!activitySet) {
			SdkLogger.logDebug(TAG, "[statEvent] not init");
			return false;
		}

		SdkLogger.logDebug(TAG, "[statEvent] enter");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("roleId", roleId);
		map.put("roleName", roleName);
		map.put("roleLevel", roleLevel);
		map.put("zoneId", zoneId);
		map.put("zoneName", zoneName);
		map.put("balance", balance);
		map.put("vip",vip);
		map.put("partyName", partyName);

		if (mapParams != null) {
			map.putAll(mapParams);
		}
		SdkLogger.logDebug(TAG, "[statEvent] map = " + map);
		QHUReport.event(DebugHelper.getContext(), id, map);
		return true;
	}

	/**
	 * Null context or intent returns with no callback. Before setActivity the callback gets
	 * NOT_INIT. A missing function_code becomes 0. The version extra is written into the caller's
	 * intent.
	 */
	public static void execute(Context context, Intent intent,
							   IDispatcherCallback callback) {

		if (context == null || intent == null) {
			return;
		}

		if (!activitySet) {
			if (callback != null) {
				callback.onFinished(ErrorResults.NOT_INIT);
			}
			return;
		}

		int functionCode = intent.getIntExtra("function_code", 0);

		intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));

		SocialDispatcher socialDispatcher = new SocialDispatcher();
		socialDispatcher.execute2(context, functionCode, intent, callback);

		Log.i(TAG, "Matrix execute");
	}

	/**
	 * Order: the HaiMa pay intercept first, then the forced-login check, then launch. The context
	 * is cast to Activity, so it must be one.
	 */
	public static void invokeActivity(Context context, Intent intent,
									  final IDispatcherCallback callback) {

		if (context == null || intent == null) {
			return;
		}

		if (!activitySet) {
			if (callback != null) {
				callback.onFinished(ErrorResults.NOT_INIT);
			}
			return;
		}

		if (PayMessageHelper.isHaimaPayIntent(context, intent, callback)) {
			PayMessageHelper.handlePayIntent(context, intent, callback);
			return;
		}

		SdkLogger.logDebug("start_pay_test","=======================");
		// When true, OffLinePayHelper owns the flow and calls back into this method after login.
		boolean needForceLogin = OffLinePayHelper.interceptPayForLogin((Activity) context, intent, callback) ;
		if (needForceLogin) {
			SdkLogger.logDebug("start_pay_test","jump to login");
			return;
		}

		intent.setClass(context, ContainerActivity.class);

		intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));

		// Callbacks cannot travel in an intent, so only this id is passed. ContainerActivity uses
		// it to find the callback.
		long callbackId = CallbackRegistry.register(callback);

		intent.putExtra("callback_id", callbackId);

		context.startActivity(intent);

		SdkLogger.logDebug("", TAG, "matrix invokeActivity, callbackId = " + callbackId +
				" callback = " + callback);
		Log.i(TAG, "Matrix invokeActivity");
	}

	/**
	 * A no-op unless setActivity ran. Clearing the flag first makes a second destroy return early.
	 */
	public static void destroy(Context context) {

		if (!activitySet) {
			return;
		}
		SdkGlobals.currentActivity = null;
		activitySet = false;

		sendDestroyBroadcast(context);

		CompetitionBulletinManager.getInstance().reset();
		CompetitionBulletinInitializer.getInstance().reset(true);
		HorseLampInitializer.getInstance().reset();
		// Listeners are notified before being cleared, so they still receive the destroy event.
		LifeCycleListenerManager2.getInstance().notifyDestroy();
		LifeCycleListenerManager2.getInstance().clearListeners();
		ApkPluggingManager.getInstance().uninitPlugging();

		Log.i(TAG, "Matrix destroy");

		boolean isHaimayun = EmulatorUtils.isHaimaCloudPlay(ApkPluggingManager.getInstance().getHaiMaYunFileName(), true);
		if (!(EmulatorUtils.isEmulator()) && isHaimayun) {
			HeartbeatTimer.stop();
			PayMessageHelper.disconnect(context);
		}
	}

	public static int getNetworkType(Context context) {
		return AppInfo.getAppChannel(context);
	}

	/**
	 * The mapping is inverted: setKillApp(true) sets isKillSelf to false.
	 */
	public static void setKillApp(boolean isKillApp) {
		QuitView.isKillSelf = (isKillApp ? false : true);
	}

	public static void setFloatWindowPosition(int position) {
		ApkPluggingManager.setFloatWindowPosition(position);
	}


	// ============ role event type ============
	public static final String TYPE = "type";
	public static final String POWER = "power";
	public static final String ENTER_SERVER = "enterServer";
	public static final String LEVEL_UP = "levelUp";
	public static final String CREATE_ROLE = "createRole";

	// ============ role item ============
	public static final String ROLE_ID = "roleid";
	public static final String ROLE_NAME = "rolename";
	public static final String ROLE_LEVEL = "rolelevel";
	public static final String ZONE_ID = "zoneid";
	public static final String ZONE_NAME = "zonename";
	public static final String BALANCE = "balance";
	public static final String VIP = "vip";// Vip等级
	public static final String PARTY_NAME = "partyname";// 帮派
	public static final String GENDER = "gender";

	public static final String GENDER_MALE = "男";
	public static final String GENDER_FEMALE = "女";
	public static final String PROFESSION = "profession";
	public static final String FRIEND_LIST = "friendlist";

	public static final String QID = "qid";
}
