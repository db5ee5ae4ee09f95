/*
 * Shows an activity popup as a full-screen panel window, limits how often it appears per qid and
 * app key, and routes the user's button taps. Content comes either from a caller's JSON through
 * showPlanning or from a server request in requestPlanning. Both read data.has_hd and the hd
 * fields, store display_perday and call showPlanningView, which checks title, content, display
 * permission and the SharedPreferences counter in shouldDisplay. showPlanningIgnoreDisplayCount
 * skips the counter. When no activity is offered, or after OK, a delayed message makes
 * PlanningHandler start the system message query.
 */
package com.qihoo.gamecenter.sdk.support.planning;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LifeCycleListenerManager2;
import com.qihoo.gamecenter.sdk.login.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinHelper;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.IndividualBulletinManager;
import com.qihoo.gamecenter.sdk.support.launcher.ActivityLauncher;
import com.qihoo.gamecenter.sdk.support.gameunion.GameUnionHelper;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageMgr;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;
import com.qihoo.gamecenter.sdk.support.planning2.PlanningTask;
import com.qihoo.stat.QHStatDo;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 活动弹窗管理
 */
public class PlanningManager {
	private static final String TAG = "PlanningManager";
	/**
	 * One preferences file holds the last shown qid and app key, the time of the first display in
	 * the window, the count and the daily limit.
	 */
	private static final String PREFS_NAME = "huodong_dispay_perday";
	private static final String KEY_DISPLAY_COUNT = "huodong_dispay_count";
	private static final String KEY_QID = "huodong_display_qid";
	// 游戏的appKey
	private static final String KEY_APP_KEY = "huodong_display_appkey";
	// 记录展示的时间
	private static final String KEY_DISPLAY_TIME = "huodong_display_time";
	private static PlanningManager instance;
	private static final int MSG_DISMISS = 100;
	/**
	 * PlanningHandler handles this what by starting the system message query; it is always sent
	 * with a 100 ms delay.
	 */
	private static final int MSG_CHECK = 100;
	private Context context;
	/**
	 * shouldDisplay compares this with the stored qid; showPlanning and requestPlanning set it
	 * before any display check.
	 */
	private String qid = "";
	private String detailUrl;
	private boolean isLandscape;
	private PlanningView planningView;
	private BroadcastReceiver receiver;
	private LifeCycleListenerManager2.LifeCycleListener dismissCallback;
	private PlanningHandler handler;
	private int activityId = 0;
	/**
	 * Tracks whether planningView was added through windowManager; hidePlanningView resets it so
	 * the next show adds the view again.
	 */
	private boolean viewAdded = false;
	private LayoutParams layoutParams;
	private WindowManager windowManager;


	private PlanningManager(Context context) {
		this.context = context;
		handler = new PlanningHandler(this);
		initView(context);
	}

	private void hidePlanningView() {
		SdkLogger.logDebug(TAG,  " --> hidePlanningView()");
		if (null != planningView) {
			if (planningView.getParent() != null) {
				windowManager.removeView(planningView);
			}
		}
		viewAdded = false;
		// Only the broadcast receiver is released here; the lifecycle listener stays registered
		// until its onDestroy clears it.
		unregisterReceivers();
	}

	/**
	 * Decides whether to show, and records a display whenever it returns true; the caller checks
	 * title and content first. The window starts at the first display for this qid and appKey and
	 * runs 86400 s from then; it does not move on later displays. Example with a limit of 3 and a
	 * first display at 10:00: 11:00 gives count 2, 12:00 gives count 3, 13:00 is refused, and
	 * 10:00 the next day starts a new window at count 1. With a stored limit of 0, only the first
	 * display in each window passes.
	 */
	private boolean shouldDisplay() {
		SdkLogger.logDebug(TAG, "isHuodongDisplay");
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String spQid = sp.getString(KEY_QID, "");
		String spAppKey = sp.getString(KEY_APP_KEY, "");
		Long onceTimestamp = sp.getLong(KEY_DISPLAY_TIME, 0);
		int spCount = sp.getInt(KEY_DISPLAY_COUNT, 0);
		int dispayPerDay = getDisplayPerDay();
		SdkLogger.logDebug(TAG, "sp_qid+sp_appkey = " + spQid + " " + spAppKey);
		SdkLogger.logDebug(TAG, "sp_count = " + spCount);

		// 一天的秒数
		final int Limit_Default = 86400;
		Long cashTime = System.currentTimeMillis();
		if (!TextUtils.isEmpty(spQid) && !TextUtils.isEmpty(spAppKey)) {
			// 判断缓存时间和今天的时间差
			Long farTime =(cashTime-onceTimestamp)/ 1000;
			SdkLogger.logDebug(TAG, "farTime = " + farTime);

			if (spQid.equals(qid) && spAppKey.equals(DeviceUtils.getAppKey(context)) && farTime < Limit_Default && spCount < dispayPerDay) {
				// 同一游戏 且在最近24小时内 展示次数
				setDisplayCount(getDisplayCount() + 1);
				return true;
			} else {
				// Same qid and app key but refused above: either the window has passed, which
				// restarts it at count 1, or the count reached the limit, which refuses.
				if (spQid.equals(qid) && spAppKey.equals(DeviceUtils.getAppKey(context))) {
					// 如果超过一天,则记录当前的时间和appkey,并且将count从1开始计数
					if (farTime >= Limit_Default) {
						recordDisplay();
						setDisplayCount(1);
						return true;
					}
					return false;
				} else {
					// 新游戏,开始计数，
					recordDisplay();
					setDisplayCount(1);
					return true;
				}
			}
		} else {
			// 首次展示,记录相关参数
			recordDisplay();
			setDisplayCount(1);
		}
		return true;
	}

	private void registerReceivers() {
		// The receiver is created and registered only while the field is null; unregisterReceivers
		// nulls it so the next show registers a fresh one.
		if (null == receiver) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context mContext, Intent intent) {
					SdkLogger.logDebug(TAG, "registerIntentReceivers = " + intent.getAction());
					// Setting GONE on background and VISIBLE on top keeps the window attached
					// while the app is not in front.
					if (planningView != null) {
						if ("action_app_on_top".equals(intent.getAction())) {
							if (planningView.getVisibility() == View.GONE) {
								planningView.setVisibility(View.VISIBLE);
							}
						} else if ("action_app_on_background".equals(intent.getAction())) {
							if (planningView.getVisibility() == View.VISIBLE) {
								planningView.setVisibility(View.GONE);
							}
						}
					}
				}
			};
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action_app_on_top");
			intentFilter.addAction("action_app_on_background");
			// Android 14 requires an export flag when a receiver is registered at run time;
			// RECEIVER_NOT_EXPORTED takes these actions only from this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && DeviceUtils.isAndroid13OrAbove()) {
				context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, intentFilter);
			}
		}

		// The listener is added once; it clears its own field before hiding, so a later show
		// registers a new one.
		if (null == dismissCallback) {
			dismissCallback = new LifeCycleListenerManager2.LifeCycleListener() {
				@Override
				public void onDestroy() {
					dismissCallback = null;
					hidePlanningView();
				}

			};
			LifeCycleListenerManager2.getInstance().addListener(dismissCallback);
		}
	}

	private void recordDisplay() {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Three separate commits write qid, app key and time. The count is left alone, so each
		// caller sets it to 1 right after.
		sp.edit().putString(KEY_QID, qid).commit();
		sp.edit().putString(KEY_APP_KEY, DeviceUtils.getAppKey(context)).commit();
		sp.edit().putLong(KEY_DISPLAY_TIME, System.currentTimeMillis()).commit();
	}


	private void unregisterReceivers() {
		try {
			if (null != receiver) {
				// If unregisterReceiver throws, the catch only logs it and the receiver field
				// keeps its value.
				context.unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
			SdkLogger.logError(TAG, e.toString());
		}
	}

	private void initView(final Context context) {
		// Runs again on each showPlanning and showPlanningIgnoreDisplayCount, so the window
		// manager, parameters and view come from the latest context passed in. The context field
		// keeps the one from construction.
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		boolean isActivity = context instanceof Activity;
		SdkLogger.logDebug(TAG, "check Context:", isActivity);
		// 552 = FLAG_LAYOUT_NO_LIMITS | FLAG_NOT_TOUCH_MODAL | FLAG_NOT_FOCUSABLE
		layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT,
				LayoutParams.TYPE_APPLICATION_PANEL,
				552,
				PixelFormat.TRANSPARENT);
		layoutParams.gravity = Gravity.CENTER;
		// A fresh view replaces the previous one; both callers hide the old view first so it is
		// not left attached.
		planningView = new PlanningView(context);
		planningView.setOnPlanningClickListener(new PlanningView.PlanningListener() {

			@Override
			public void onOkClick() {
				// Hiding also unregisters the foreground receiver. The system message query
				// follows 100 ms later through the handler.
				hidePlanningView();
				QHStatDo.event("360sdk_huodong_ok_btn_style2", null);
				StatReporter.reportEvent(context, "360sdk_huodong_ok_btn_style2");
				// 稍后查询系统消息
				handler.sendEmptyMessageDelayed(MSG_CHECK, 100);
				IndividualBulletinManager.getInstance().onBulletinClose();
			}

			@Override
			public void onInfoClick() {
				// Three routes for detailUrl, tried in order. A special URL opens directly. A game
				// union URL is handled by GameUnionHelper and closes the bulletin at once.
				// Anything else opens a page activity that closes the bulletin only when it
				// finishes.
				if (BulletinHelper.isSpecialUrl(detailUrl)) {
					BulletinHelper.openSpecialUrl(PlanningManager.this.context, detailUrl);
				} else if (GameUnionHelper.handleGameUnionUrl(PlanningManager.this.context, detailUrl)) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("url", detailUrl);
                    param.put("from", "PlanningManager");
                    StatReporter.reportEvent(PlanningManager.this.context, "360sdk_support_gameunion_plugin_call", param);
                    IndividualBulletinManager.getInstance().onBulletinClose();
                } else {
					Intent intent = new Intent();
					// isLandscape is set only by showPlanning; after requestPlanning the last
					// stored value is used.
					intent.putExtra("screen_orientation", isLandscape);
					ActivityLauncher.launch(PlanningManager.this.context, intent, detailUrl, "huodong", new IDispatcherCallback() {
						@Override
						public void onFinished(String data) {
							SdkLogger.logDebug(TAG, "huodong webview close data: ", data);
							IndividualBulletinManager.getInstance().onBulletinClose();
						}
					});
				}

				// The popup is hidden after every route, including the page launch.
				hidePlanningView();
				QHStatDo.event("360sdk_huodong_info_btn_style2", null);
				StatReporter.reportEvent(PlanningManager.this.context, "360sdk_huodong_info_btn_style2");
			}
		});
	}

	public static PlanningManager getInstance(Context context) {
		if (null == instance) {
			// Only the first caller's context becomes the context field, which is used for
			// preferences and receivers from then on.
			instance = new PlanningManager(context);
		}
		return instance;
	}

	/**
	 * An inner class, so it also reads the outer context directly; the weak reference only decides
	 * the early return.
	 */
	private class PlanningHandler extends Handler {
		private WeakReference<PlanningManager> planningRef;
		public PlanningHandler(PlanningManager plan){
			planningRef = new WeakReference<>(plan);
		}

		@Override
		public void handleMessage(Message msg) {
			PlanningManager planning = planningRef.get();
			if(planning == null){
				return;
			}
			if (msg.what == MSG_CHECK) {
				SystemMessageMgr.getInstance(context).startQuerySysMsg();
			}
		}
	}


	private void showPlanningView(String detailUrl, String title, String content,int activityId){

		// 注册前后台切换的广播
		registerReceivers();

		// Order matters: shouldDisplay records a display as a side effect, so it runs only after
		// title, content and display permission pass. The receivers above are registered even when
		// this returns early.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || !DeviceUtils.isDisplayAllowed(context) || !shouldDisplay()) {
			return;
		}

		// The view gets its new content and the bulletin manager hears of the show before the
		// window is attached.
		planningView.showView(title, content, detailUrl, activityId);
		IndividualBulletinManager.getInstance().onBulletinShow();
		// viewAdded keeps it from being added twice.
		if (!viewAdded) {
			windowManager.addView(planningView, layoutParams);
			viewAdded = true;
		}
	}

	private void setDisplayPerDay(int displayPerDay) {
		SharedPreferences sp =context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The limit is stored under the key PREFS_NAME. getDisplayPerDay reads the same key and
		// returns 0 when nothing was stored.
		sp.edit().putInt(PREFS_NAME,displayPerDay).commit();
	}

	private int getDisplayPerDay() {
		SharedPreferences sp =context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return sp.getInt(PREFS_NAME,0);
	}


	/**
	 * hidePlanningView and initView run before any parsing, so an earlier popup is removed even
	 * when nothing new is shown.
	 */
	public void showPlanning(String qid, JSONObject data, Context context) {
		hidePlanningView();
		initView(context);
		SdkLogger.logDebug(TAG, "showPlanning entry data = ", data, " qid = ", qid);
		this.qid = qid;
		isLandscape = data.optBoolean("isLandscape");
		JSONObject remoteContent = data.optJSONObject("data");
		if (null != remoteContent) {
			// optBoolean gives false when has_hd is missing; the round trip through toString and
			// Boolean.valueOf keeps the same value.
			Object object = remoteContent.optBoolean("has_hd");
			Boolean has_hd = Boolean.valueOf(object.toString());
			if (has_hd) {
				JSONObject hd = remoteContent.optJSONObject("hd");
				String title = hd.optString("title");
				String description = hd.optString("description");
				detailUrl = hd.optString("direct_url");
				// display_perday defaults to 0 when absent, which lets only the first display of
				// each window pass shouldDisplay.
				int displayPerday = hd.optInt("display_perday");
				activityId = hd.optInt("activityid", 0);
				setDisplayPerDay(displayPerday);
				showPlanningView(detailUrl, title, description, activityId);
			} else {
				// No activity to show, so the system message query runs after 100 ms instead.
				handler.sendEmptyMessageDelayed(MSG_CHECK, 100);
			}
		} else {
				handler.sendEmptyMessageDelayed(MSG_CHECK, 100);
		}
	}


	/**
	 * Skips shouldDisplay, so it neither checks nor records a display. The isLandscape and
	 * activityId fields are left as they were.
	 */
	public void showPlanningIgnoreDisplayCount(String url, String title, String content, int activityId, Context context) {
		hidePlanningView();
		initView(context);
		detailUrl = url;
		SdkLogger.logDebug(TAG, "showPlanningViewIgnoreDisplayCount, url: ", url, " title: ", title, " content: ", content);
		registerReceivers();
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
			if (DeviceUtils.isDisplayAllowed(this.context)) {
				planningView.showView(title, content, detailUrl, activityId);
				IndividualBulletinManager.getInstance().onBulletinShow();
				if (!viewAdded) {
					windowManager.addView(planningView, layoutParams);
					viewAdded = true;
				}
			}
		}
	}


	public void requestPlanning(final String qid) {
		// qid is stored before the request so that shouldDisplay compares against it when the
		// response arrives.
		this.qid = qid;
		Intent intent = new Intent();

		if (!TextUtils.isEmpty(qid)) {
			intent.putExtra("qid", qid);
		}

		PlanningTask planningTask = new PlanningTask(context, intent);

		planningTask.startTask(new CancelableCallback() {
			@Override
			public void onTerminated(String result, final Context context) {
				super.onTerminated(result, context);
			}

			@Override
			public void onResponse(int errCode, String errMsg, JSONObject remoteContent) {
				SdkLogger.logDebug(TAG, " --> PlanningTask.callBack(Context ctx) -- > localErrCode = ", errCode,
						"> localErrMsg =", errMsg);
				SdkLogger.logDebug(TAG, " --> PlanningTask.callBack(Context ctx) -- > remoteContent = ", remoteContent);



				// Only a zero errCode with a non-null body is processed; any other response shows
				// nothing and skips the system message query.
				if (errCode == 0) {
					//处理Planning
					if (null != remoteContent) {
						JSONObject planningObject = remoteContent.optJSONObject("data");
						if(null != planningObject) {
							Object object = planningObject.optBoolean("has_hd");
							Boolean has_hd = Boolean.valueOf(object.toString());
							if (has_hd) {
								JSONObject hd = planningObject.optJSONObject("hd");
								String title = hd.optString("title");
								String description = hd.optString("description");
								detailUrl = hd.optString("direct_url");
								int displayPerDay = hd.optInt("display_perday");
								setDisplayPerDay(displayPerDay);
								activityId = hd.optInt("activityid", 0);
								showPlanningView(detailUrl, title, description, activityId);
							} else {
								handler.sendEmptyMessageDelayed(MSG_CHECK, 100);
							}

						}else{
							handler.sendEmptyMessageDelayed(MSG_CHECK, 100);
						}
					}
				}
			}
		});
	}


	/**
	 * Each write commits synchronously; shouldDisplay increments through getDisplayCount, which
	 * returns 0 when unset.
	 */
	private void setDisplayCount(int count) {
		SharedPreferences sp =context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sp.edit().putInt(KEY_DISPLAY_COUNT,count).commit();
	}

	private int getDisplayCount() {
		SharedPreferences sp =context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return sp.getInt(KEY_DISPLAY_COUNT,0);
	}

}
