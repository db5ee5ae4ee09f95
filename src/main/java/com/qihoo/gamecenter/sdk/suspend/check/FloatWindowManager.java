/*
 * Runs the floating icon and its menu for the host activity as a process-wide singleton. init
 * stores the context and activity, starts the forum-URL and manifest checks, then loads the image
 * cache on a worker thread and requests float infos. When those arrive it builds the layout, posts
 * MSG_SHOW_FLOAT and registers the login receiver. The handler turns that message into a 3 second
 * delayed loadConfFromServer; its menu callback fills menuItemList and calls showGameUnionUi.
 * Several flags, the menu list and the name sets are static, so they outlive release(). The
 * instance fields start over with the next getInstance().
 */
package com.qihoo.gamecenter.sdk.suspend.check;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.resource.EventNames;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.utils.SdkPrefKeys;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.suspend.floatinfo.FloatInfoRequest;
import com.qihoo.gamecenter.sdk.suspend.floatinfo.FloatInfoRequest.FloatInfoCallback;
import com.qihoo.gamecenter.sdk.suspend.floatinfo.FloatInfoRequest.FloatInfos;
import com.qihoo.gamecenter.sdk.suspend.floatinfo.FloatInitConf;
import com.qihoo.gamecenter.sdk.suspend.floatinfo.GameUnionFloatingIconCallback;
import com.qihoo.gamecenter.sdk.suspend.floatsettings.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.floatwin.FloatLog;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuListCallback;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuCallback.MenuData;
import com.qihoo.gamecenter.sdk.suspend.model.entity.FloatMenuItem;
import com.qihoo.gamecenter.sdk.suspend.image.ImageFileCache;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalLoginManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.IndividualBulletinManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.IndividualHorselampManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FloatWindowManager {

	/**
	 * Instances come only from getInstance.
	 */
	private FloatWindowManager() {
	}

	private static final String TAG = "QAppCheck";

	/**
	 * Values for Message.what read by handler. MSG_RESERVED has no case and is ignored.
	 */
	public static final int MSG_SHOW_FLOAT = 1;
	public static final int MSG_HIDE_FLOAT = 2;
	public static final int MSG_RELOAD_MENU = 3;
	public static final int MSG_HIDE_UI_RUN_GAME = 4;
	public static final int MSG_RESERVED = 5;

	/**
	 * Static, so entries stay after release() and are shared by every instance.
	 */
	private static Set<String> activityNames = new HashSet<String>();
	private static Set<String> pkgNames = new HashSet<String>();

	private static FloatWindowManager instance = null;

	/**
	 * Set true in showFloatDelayed before any menu exists and false in hideUi. showGameUnionUi
	 * draws only while it is true.
	 */
	private static boolean floatShowing = false;
	private static boolean needHideFloatUi = false;

	/**
	 * Filled by the loadConfFromServer callback and emptied by hideUi. showGameUnionUi does
	 * nothing while it is null or empty.
	 */
	private static List<MenuData> menuItemList = null;

	/**
	 * Keeps several show messages that arrive close together from starting more than one delayed
	 * load.
	 */
	private static boolean delayedShowPending = false;

	/**
	 * release() nulls instance, so the next call returns a fresh object with no context until init
	 * runs again.
	 */
	public static FloatWindowManager getInstance() {
		if (instance == null) {
			instance = new FloatWindowManager();
		}
		return instance;
	}

	private Context context = null;

	private Activity activity = null;

	/**
	 * Bound to the Looper of the thread that creates the singleton. Exceptions and Errors from a
	 * message are logged so they do not escape the loop. For the show, reload and run-game cases,
	 * obj must be a LaunchInfo.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_SHOW_FLOAT:
					FloatLog.log(TAG, "receive  ON_SHOW_FLOAT_MSG");
					showFloatDelayed((LaunchInfo) msg.obj);
					break;
				case MSG_HIDE_FLOAT:
					FloatLog.log(TAG, "ON_HIDE_FLOAT_MSG");
					hideUi();
					break;
				case MSG_RELOAD_MENU:
					FloatLog.log(TAG, "RELOAD_FLOAT_MENU_ITEM_CONF");
					reloadFloatMenu((LaunchInfo) msg.obj);
					break;
				case MSG_HIDE_UI_RUN_GAME:
					FloatLog.log(TAG, "HIDE_UI_WITH_RUN_GAME");
					handleHideUiRunGame((LaunchInfo) msg.obj);
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				FloatLog.log(TAG, "ex: " + e.toString());
			} catch (Error e2) {
				e2.printStackTrace();
				FloatLog.log(TAG, "err: " + e2.toString());			
			}
		}
	};

	/**
	 * Queued rather than handled directly, so showFloatDelayed runs on a later turn of the
	 * handler's loop. The uuid is the current time in milliseconds as a decimal string.
	 */
	private void sendShowFloatMessage() {
		Message msg = new Message();
		msg.what = MSG_SHOW_FLOAT;
		String uuid = "" + System.currentTimeMillis();
		LaunchInfo bean = new LaunchInfo();
		bean.setPkgName(getCurrentPackageName());
		bean.setUuid(uuid);
		msg.obj = bean;
		handler.sendMessage(msg);
	}

	/**
	 * Same result as getCurrentPackageName: the context's package, or "" before init.
	 */
	public String getPackageName() {
		if (context != null) {
			return context.getPackageName() ;
		}
		return "" ; 
	}
	public String getCurrentPackageName() {
		if (context == null) {
			return "" ;
		}
		return context.getPackageName();
	}

	private FloatInfos floatInfos = null;

	public FloatInfos getFloatInfos() {
		return floatInfos;
	}

	private GameUnionFloatingIconCallback floatLayout = null;

	private List<FloatMenuItem> settingList = null;

	public List<FloatMenuItem> getSettingList() {
		return settingList;
	}

	/**
	 * Set by release and cleared by init. The async callbacks check it and drop results that
	 * arrive after release.
	 */
	boolean destroyed = false;

	public boolean isFloatVisible() {
		return isFloatShowing();
	}

	public boolean isNeedHideFloatUi() {
		return needHideFloatUi;
	}

	public boolean isFloatShowing() {
		return floatShowing;
	}

	public void setShowing(boolean showing) {
		floatShowing = showing;
	}

	/**
	 * Only stored and read here; defaults to true.
	 */
	private boolean settingShowing = true;

	public boolean isSettingShowing() {
		return settingShowing;
	}

	/**
	 * hideUi runs first while activity is still set, so the icon can be destroyed. Because
	 * destroyed is set on this object while instance becomes null, callbacks still pending on the
	 * old object do nothing. A later getInstance builds a new, uninitialised manager.
	 */
	public void release() {
		hideUi();
		cancelTasks();
		if (context != null) {
			PersonalLoginManager.unregisterLoginReceiver(context,loginReceiver);
		}
		instance = null;
		destroyed = true;
		
		IndividualHorselampManager.getInstance().close();
		IndividualBulletinManager.getInstance().close() ;
		CompetitionBulletinInitializer.getInstance().reset(true) ;
		CompetitionBulletinManager.getInstance().reset() ;
		
		if (ApkPluggingManager.getInstance().isPluginCanWork()) {
			ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 19, null);
		}
	}

	/**
	 * A broadcast is ignored when its packagename is set and differs, ignoring case, from this
	 * app's package; a missing or empty name is accepted. The float is shown again only on success
	 * with a non-empty cookie. Plugins get every accepted status, success or not.
	 */
	BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;

			boolean loginSuccess = intent.getBooleanExtra("login_success", false);
			String pname = intent.getStringExtra("packagename");
			SdkLogger.logDebug(TAG, "   sender  pkg:" + pname);
			if (!TextUtils.isEmpty(pname) && !(pname.equalsIgnoreCase(FloatWindowManager.getInstance().getCurrentPackageName()))) {
				SdkLogger.logDebug(TAG, "broadcast sender pname is not this app's . sender  pkg:", pname, " , curPkg:" + FloatWindowManager.getInstance().getCurrentPackageName());
				return;
			}
			String cookie = CookieUtils.getCookie();
			if (loginSuccess && !TextUtils.isEmpty(cookie)) {
				onLoginSuccess(context);
			}
			SdkLogger.logDebug("logout_from_apk", "收到receive start:isSucc" + loginSuccess);
			ApkPluggingManager.getInstance().notifyAllWorkPluginLoginStatusChange(loginSuccess);
		}
	};

	/**
	 * The flag and menu are cleared even with no activity. Only destroying the icon needs the
	 * activity.
	 */
	public void hideUi() {
		floatShowing = false;
		if (menuItemList != null) {
			menuItemList.clear();
		}
		menuItemList = null;
		FloatLog.log(TAG, "onMsgHideGameUnionUi destroyAndHide");
		if (activity == null
				|| FloatingIconManager.getInstance(activity) == null) {
			return;
		}
		FloatingIconManager.getInstance(activity).destroyAndHide();
	}

	private void cancelTasks() {
	}

	private void resetState() {
	}

	private void handleHideUiRunGame(LaunchInfo pbean) {
	}

	/**
	 * Calls reloadFloatMenu directly, so unlike MSG_SHOW_FLOAT it skips the 3 second delay and the
	 * needHideFloatUi check.
	 */
	public void sendManualShowFloatMessage() {
		String uuid = "" + System.currentTimeMillis();
		LaunchInfo pbean = new LaunchInfo();
		pbean.setPkgName(getCurrentPackageName());
		pbean.setUuid(uuid);

		reloadFloatMenu(pbean);
	}

	/**
	 * The preference is written only when a non-empty URL comes back, so a failed request keeps
	 * any earlier value. The callback runs on the thread that called init.
	 */
	protected void requestBbsUrl() {
		if (context == null) {
			return;
		}

		BBSUrlRequest.fetchBbsUrl(context, new BBSUrlRequest.Callback2() {
			@Override
			public void onResult(BBSUrlRequest.BbsInfo info) {
				if (context == null) {
					return;
				}
				if (info != null && !TextUtils.isEmpty(info.bbsUrl)) {
					// Saved where SupportConfig.getBbsUrl reads it.
					PrefsHelper.putString(context, SdkPrefKeys.BBS_URL, info.bbsUrl);
				}
			}
		});
	}

	/**
	 * False for null or empty names.
	 */
	public boolean containsActivityName(String activityname) {
		return !TextUtils.isEmpty(activityname)
				&& activityNames.contains(activityname);
	}

	/**
	 * Does nothing until init has supplied an activity.
	 */
	public void showRedPoint(String packname) {
		if (activity != null) {
			FloatingIconManager.getInstance(activity).showRedPoint(packname);
		}
	}

	public void addPkgName(final String pkgName) {
		if (!TextUtils.isEmpty(pkgName)) {
			if (!pkgNames.contains(pkgName)) {
				pkgNames.add(pkgName);
			}
		}
	}

	/**
	 * Null is never added, so a null argument gives false.
	 */
	public boolean containsPkgName(String pkgname) {
		return pkgNames.contains(pkgname);
	}

	/**
	 * Returns early with no context, no launch info or when hiding is requested. Otherwise
	 * floatShowing becomes true at once so showGameUnionUi will draw later. Only the first request
	 * in a waiting period counts. For example, shows at 0 s and 1 s give one load at 3 s with the
	 * 0 s LaunchInfo.
	 */
	private void showFloatDelayed(final LaunchInfo launchInfo) {
		if (context == null || launchInfo == null) {
			return;
		}

		if (isNeedHideFloatUi()) {
			return;
		}

		floatShowing = true;

		if (!delayedShowPending) {
			delayedShowPending = true;

			handler.postDelayed(new Runnable() {
				public void run() {
					loadConfFromServer(launchInfo);
					// loadConfFromServer only starts an async load, so the next request can
					// schedule a new delay as soon as it returns.
					delayedShowPending = false;
					delayedShown = true;
				}
			}, 3000);
		}
	}

	private boolean delayedShown = false ;
	/**
	 * Loads at once, with no delay and no check of needHideFloatUi or delayedShowPending.
	 */
	private void reloadFloatMenu(final LaunchInfo bean) {
		if (context == null) {
			return;
		}		
		loadConfFromServer(bean);
	}

	public void removePkgName(String pkgName) {
		if (!TextUtils.isEmpty(pkgName)) {
			if (pkgNames.contains(pkgName)) {
				pkgNames.remove(pkgName);
			}
		}
	}

	/**
	 * On a worker thread, scans this app's services, then activities, then receivers for four SDK
	 * component names, stopping at the first match. A match leads to showConfigError. A null
	 * context or a lookup failure throws inside the try and is only logged, so no error is shown.
	 */
	public void checkManifestConfig() {
		final Handler uiHandler = new Handler();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String message = "";
				try {
					PackageManager packageManager = context.getPackageManager();
					if (packageManager != null) {
						PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS | PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
						if (info != null) {
							ServiceInfo[] services = info.services;
							ActivityInfo[] activities = info.activities;
							ActivityInfo[] receivers = info.receivers;

							if (services != null && services.length > 0) {
								for (ServiceInfo service : services) {
									if (service == null) {
										continue;
									}
									if ("com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService".equals(service.name)) {
										message = "检测到com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService！";
										break;
									}

									if ("com.qihoo.gamecenter.sdk.suspend.local.QLocalService".equals(service.name)) {
										message = "检测到com.qihoo.gamecenter.sdk.suspend.local.QLocalService！";
										break;
									}
								}
							}

							// Later groups are searched only while nothing has been found, so at
							// most one component is named.
							if (TextUtils.isEmpty(message)) {
								if (activities != null && activities.length > 0) {
									for (ActivityInfo activity : activities) {
										if (activity == null) {
											continue;
										}
										if ("com.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity".equals(activity.name)) {
											message = "检测到com.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity！";
											break;
										}
									}
								}
							}

							if (TextUtils.isEmpty(message)) {
								if (receivers != null && receivers.length > 0) {
									for (ActivityInfo receiver : receivers) {
										if (receiver == null) {
											continue;
										}
										if ("com.qihoo.gamecenter.sdk.suspend.local.QBootReceiver".equals(receiver.name)) {
											message = "检测到com.qihoo.gamecenter.sdk.suspend.local.QBootReceiver！";
											break;
										}
									}
								}
							}
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
					SdkLogger.logError(TAG, "checkManifestCfg error!",e.getLocalizedMessage());
				}

				// Posted through uiHandler so the toast is shown on the thread that called
				// checkManifestConfig.
				if (!TextUtils.isEmpty(message)) {
					showConfigError(uiHandler,
							"SDK配置错误：" + message + "\n需要去掉Manifest中如下组件的相关配置："
									+ "\n" + "com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService"
									+ "\n" + "com.qihoo.gamecenter.sdk.suspend.local.QLocalService"
									+ "\n" + "com.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity"
									+ "\n" + "com.qihoo.gamecenter.sdk.suspend.local.QBootReceiver");
				}
			}
		});
		thread.start();
	}

	// Shows the configuration error, then crashes on purpose so the bad setup gets noticed.
	private void showConfigError(final Handler handler, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastHelper.showBottomToast(context, message,
						Toast.LENGTH_LONG);
				// The 2 second delay gives the toast time to appear before the exception is thrown
				// on that thread.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						throw new RuntimeException(message);
					}
				}, 2000);
			}
		});
	}

	/**
	 * Passes fromNtf to updateHoldCount; nothing happens without an activity.
	 */
	public void showFloatIcon(boolean fromNtf) {
		if (activity == null) {
			return;
		}
		FloatingIconManager.getInstance(activity).updateHoldCount(fromNtf);
	}


	public void showGameUnionUi(final LaunchInfo launchInfo) {
		FloatLog.log(TAG, "showGameUnionUi");
		// isFloatVisible reads the same flag as isFloatShowing, so this requires a show in
		// progress plus a context.
		if (!isFloatShowing() || !isFloatVisible() || context == null) {
			return;
		}
		if (menuItemList == null || menuItemList.size() <= 0) {
			return;
		}
		
		// Extra entry passed next to the server menu, with its red dot turned on.
		MenuData juhe = new MenuData();
		juhe.subTitle = "更多";
		juhe.redDot = true;

		// Stat reporting is inside the try, so a failure there also shows the toast. iconurl is ""
		// when no float infos have loaded.
		try {
			FloatingIconManager.getInstance(activity).showFloatIcon(menuItemList, juhe, floatLayout, floatInfos);
			
			if (context != null) {
				HashMap<String, String> moreparams = new HashMap<String, String>();
				moreparams.put("iconurl", floatInfos != null ? floatInfos.iconUrl : "");
				StatReporter.reportEvent(context, "360sdk_support_base_floaticon_show", moreparams);
				StatReporter.reportEvent(context, EventNames.FLOAT_ICON_SHOW, moreparams);
				
				HashMap<String, String> moreparams2 = new HashMap<String, String>();
				moreparams2.put("from", "base_icon");
				StatReporter.reportEvent(activity, "360sdk_support_floaticon_show_total", moreparams2);
			}
		} catch (Throwable e) {
			ToastHelper.showShortToast(context, "由于activity初始化未完成，导致浮窗无法显示!") ;
			return ;
		}
	}


	public void addActivityName(String activityName) {
		if (!TextUtils.isEmpty(activityName)) {
			if (!activityNames.contains(activityName)) {
				activityNames.add(activityName);
			}
		}
	}

	/**
	 * Acts only when the remind preference is positive and no reminder was shown today. It then
	 * stores the red-point and live flags for this package and shows the red point.
	 */
	protected void checkWukongRemind(Context context) {
		if (context == null) {
			return;
		}
		try {

			int remind = FloatPrefs.getRemindOpen(context);

			boolean todayShowed = FloatPrefs.hasRemindedToday(context);
			FloatLog.log(TAG, "checkWukongRemind remind=" + remind
					+ ", todayShowed=" + todayShowed);

			if (remind > 0 && !todayShowed) {
				FloatPrefs.saveRedpointShown(context, getPackageName(), true);
				FloatPrefs.saveLiveShown(context, getPackageName(), true);
				this.showRedPoint(getPackageName());
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void setSettingShowing(boolean settingShowing) {
		this.settingShowing = settingShowing;
	}

	/**
	 * Null arguments keep the earlier context or activity, so a repeat init can pass only what
	 * changed. It resets destroyed so the callbacks below are not dropped.
	 */
	public void init(final Context context, Activity activity) {
		FloatLog.log(TAG, " come to QAppCheck init().");
		if (context != null) {
			this.context = context;
		}
		if (activity != null) {
			this.activity = activity;
		}

		destroyed = false;
		delayedShown = false ;

		requestBbsUrl();
		checkManifestConfig();

		// hideUi then clears the static flag and menu list left from an earlier session before
		// anything new is loaded.
		FloatingIconManager.getInstance(this.activity);
		hideUi();

		final Handler uiHandler = new Handler();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// The float infos are requested only after the image cache is ready, back on the
				// thread that called init.
				ImageFileCache.init(FloatWindowManager.this.context);
				uiHandler.post(new Runnable() {
					public void run() {
						FloatInfoRequest.requestFloatInfos(context,
								new FloatInfoCallback() {
									public void onFloatInfos(
											FloatInfos infos) {
										FloatLog.log(TAG,
											"---------------------------4------------------ FloatInfoRequest.asyncHandle:"
													+ destroyed
													+ "   [FloatInfos:"
													+ (infos != null ? infos.gates
															.size() : "null")
													+ "]");
										if (destroyed) {
											return;
										}
										FloatInitConf.getInstance().setFloatInfos(
												infos);
										floatLayout = new GameUnionFloatingIconCallback(
												FloatWindowManager.this.context);
										
										sendShowFloatMessage();
										
										PersonalLoginManager.registerLoginReceiver(FloatWindowManager.this.context,loginReceiver);
									}
								});
					}
				});
			}
		});
		thread.start();

		FloatLog.log(TAG, "---------  init  end -------------.");
	}

	/**
	 * Goes through the normal show message, so the 3 second delay and hide check apply.
	 */
	private void onLoginSuccess(Context context) {
		FloatLog.log(TAG, "loginSuccess");
		sendShowFloatMessage();
		SupportUtils.sendPluginCommands();
	}

	/**
	 * Destroys the current icon first so an old menu is not on screen while the new one loads. It
	 * does not check context, so it relies on init having run.
	 */
	public void loadConfFromServer(final LaunchInfo launchInfo) {
		FloatLog.log(TAG, "loadConfFromServer destroyAndHide");
		FloatingIconManager.getInstance(activity).destroyAndHide();
		FloatInitConf.getInstance().initFloatConf(context, launchInfo,
						new MenuListCallback() {
							public void onMenuListReady(List<MenuData> list,
									LaunchInfo launchInfo,
									FloatInfos infos) {
								// Results that arrive after release are dropped, so they do not
								// write the static menu list.
								if (destroyed) {
									return;
								}
								FloatLog.log(TAG, "loadConfFromServer onMenuConfReady");
								menuItemList = list;
								floatInfos = infos;
								showGameUnionUi(launchInfo);
							}
						});
	}

	/**
	 * When true, later show messages are ignored; an icon already on screen stays.
	 */
	public void setNeedHideFloatUi(boolean needHideFloatUi) {
		this.needHideFloatUi = needHideFloatUi;
	}

	public void setSettingList(List<FloatMenuItem> settingList) {
		this.settingList = settingList;
	}

	public void handleLaunch(LaunchInfo pbean) {
	}
}
