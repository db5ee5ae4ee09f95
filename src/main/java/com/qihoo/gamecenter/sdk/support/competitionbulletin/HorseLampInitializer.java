/*
 * Shows a one-shot "lamp" banner from a single shared instance whose fields carry each run's state
 * between callbacks. init stores the activity and, if the network is up, fetches popup JSON;
 * onInitAfterLogin records the login result and may fetch again. A Handler timer gives up on the
 * run if no lamp has been parsed by the fetch timeout. onLampInfoFetched parses the first "lamp"
 * entry and applies a per-day show quota kept in PluginPrefs. onLampPicDownloaded then shows at
 * once, waits for login up to the wait timeout, or gives the counted show back. reset clears the
 * per-run flags and removes the view.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.PluginPrefs;
import com.qihoo.gamecenter.sdk.support.gameunion.GameUnionHelper;
import com.qihoo.gamecenter.sdk.support.horselamp.ui.HorseLampWindowManager;
import com.qihoo.gamecenter.sdk.support.launcher.ActivityLauncher;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class HorseLampInitializer {
	private static final String LOG_TAG = "LampHorseInitializer";
	/**
	 * Created eagerly, so every caller shares the fields below until reset clears them.
	 */
	private static HorseLampInitializer sInstance = new HorseLampInitializer();
			
	private Activity mActivity;
	private String mUrl;
	private String mDescription;
	private String mBackground;
	private int mLampId;
	private String mExtraInfo = null;

	private Context mContext;
	/**
	 * Both timeouts are overwritten from the "lamp_timeout" pref at the start of each fetch; 10 s
	 * applies only when nothing was stored.
	 */
	private int mFetchTimeoutMs = 10 * 1000; 	// 下载超时
	private int mWaitTimeoutMs = 10 * 1000; 	// 等待登录事件超时
	/**
	 * Set by the fetch timer; once true, later fetch results and the picture step are ignored
	 * until reset.
	 */
	private boolean mTimedOut = false; // trigger if we are download-timed out，超过下载时间检测时为true
	private long mStartTime = -1; // 开始运行的时间，用于计时
	private boolean mPicDownloaded = false; // 在超时之前是否下载图片成功
	private boolean mLoginCalled = false; // 是否登录时间被调用
	private String mPendingText = null;

	private boolean mLoginOk = false; 	// 表示是否正常登录，true表示正常登录，false表示否
	/**
	 * Set on the first wait-for-login expiry so that any later expiry gives its show count back
	 * instead of showing again.
	 */
	private boolean mLoginWaitExpired = false; // after run show pop wins,
												// notify the following pop that
												// login not response,
												// 登录返回为假时，
												// 通知下一个弹窗，告知登录没有返回正常值

	private int mShowTimesPerDay;
	private String mTitle;
	private boolean mNeedLogin;
	/**
	 * Set only when the lamp is shown on the path where login was already reported;
	 * onInitAfterLogin then skips a second fetch.
	 */
	private boolean mLampShown = false;

	private static final String LAMP_TYPE = "lamp";
	private String mType;

	private HorseLampWindowManager mLampView = null;

	public static HorseLampInitializer getInstance() {
		return sInstance;
	}

	/**
	 * The counter is raised when the decision is made, so a show that does not happen must call
	 * decrementShowTimes. Example: showtimes=3, same id, window started 2 h ago, stored count 2
	 * gives 3 saved and true; the next call finds 3, which is not below 3, and returns false.
	 */
	private boolean shouldShowLampInfo() {
		int times = PluginPrefs.getPluginInt(mContext, "lamp_show_times", 0);
		long beginTs = PluginPrefs.getPluginLong(mContext, "lamp_begin_count_ts");
		int lastLampID = PluginPrefs.getPluginInt(mContext, "lamp_using_id", 0);
		boolean isSame = lastLampID == mLampId ? true : false;

		SdkLogger.logDebug(LOG_TAG,
				"shouldShowLampInfo entry! times = ", times,
				" ts = ", beginTs, " max = ", mShowTimesPerDay,
				" lastID:" + lastLampID + "  currId:" + mLampId);

		
		// A different lamp id, a zero count or no stored start time starts a new window with this
		// show counted as 1.
		if(!isSame || 0 == times || beginTs <= 0) {
		    SdkLogger.logDebug(LOG_TAG, "can show lamp, first time,");
            PluginPrefs.savePluginLong(mContext, "lamp_begin_count_ts", System.currentTimeMillis());
            PluginPrefs.savePluginInt(mContext, "lamp_show_times", 1);
            PluginPrefs.savePluginInt(mContext, "lamp_using_id", mLampId);
            return true;
		}
		else {
		    //是否已经经过一天的时间
		    long now = System.currentTimeMillis();
            long delta = now - beginTs;
            SdkLogger.logDebug(LOG_TAG, "delta = ", delta);
            
            // The window is a rolling 24 hours from the first counted show, not a calendar day.
            if(delta > TimeUnit.DAYS.toMillis(1)) {
                SdkLogger.logDebug(LOG_TAG, "can show, out of timeline, recount!");
                
                PluginPrefs.savePluginLong(mContext, "lamp_begin_count_ts", System.currentTimeMillis());
                PluginPrefs.savePluginInt(mContext, "lamp_show_times", 1);
                PluginPrefs.savePluginInt(mContext, "lamp_using_id", mLampId);
                return true;
            }
            else {
                if(times < mShowTimesPerDay) {
                    SdkLogger.logDebug(LOG_TAG, "can show, not yet touch the max num.");
                    
                    times++;
                    PluginPrefs.savePluginInt(mContext, "lamp_show_times", times);
                    SdkLogger.logDebug(LOG_TAG, "showTimes=" + times);
                    
                    return true;
                }
                else {
                    SdkLogger.logDebug(LOG_TAG, "can not show!");
                    return false;
                }
            }
        }
	}

	private void showHorseLamp() {
		SdkLogger.logDebug(LOG_TAG, "showHorseLamp!!!!!!!!!!");

		final HashMap<String, String> params = new HashMap<>();
		params.put("url", mUrl);
		params.put("lampid", String.valueOf(mLampId));
		params.put("type", "board");

		// Without an activity nothing is shown and no stats are sent.
		if (mActivity != null) {
			mLampView = HorseLampWindowManager.getInstance(mActivity);
			mLampView.setCallback(new HorseLampWindowManager.HorseLampCallback() {
				@Override
				public void onNoticeClick() {
					if (mActivity == null) {
						return;
					}
					StatReporter.reportEvent(mActivity,
							"360sdk_horselamp_url_click", params);

					HashMap<String, String> tmpParams = new HashMap<String, String>();
					tmpParams.put("from", "LampHorseInitializer");
					tmpParams
							.put("url", !TextUtils.isEmpty(mUrl) ? mUrl : "");
					tmpParams.put("lampid", String.valueOf(mLampId));

					// Special URLs that are lamp URLs return without closing; other special URLs
					// only close; URLs the game-union helper handles are reported; anything else
					// is opened with the current orientation passed as a boolean extra.
					if (BulletinHelper.isSpecialUrl(mUrl)) {
						if (BulletinHelper.isLampUrl(mUrl)) {
							return;
						}
					} else if (GameUnionHelper.handleGameUnionUrl(mActivity,
							mUrl)) {
						HashMap<String, String> tmpParams2 = new HashMap<String, String>();
						tmpParams2.put("url", mUrl);
						tmpParams2.put("from", "LampHorseInitializer");
						StatReporter
								.reportEvent(mActivity,
										"360sdk_support_gameunion_plugin_call",
										tmpParams2);
					} else {
						Intent startIntent = new Intent();
						boolean needLand = false;
						if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							needLand = true;
						}
						startIntent.putExtra("screen_orientation", needLand);
						ActivityLauncher
								.launch(mActivity,
										startIntent,
										mUrl,
										"huodong");
					}

					IndividualHorselampManager.getInstance().onHorselampClose();
				}

				@Override
				public void onCloseClick() {
					StatReporter.reportEvent(mActivity,
							"360sdk_horselamp_close_click", params);
					IndividualHorselampManager.getInstance().onHorselampClose();
				}
			});
			// The last argument tells the view whether the URL is a lamp URL.
			mLampView.show(mActivity, LAMP_TYPE, mBackground, mDescription,
					BulletinHelper.isLampUrl(mUrl));
			StatReporter.reportEvent(mActivity,
					"360sdk_horselamp_show", params);
		}
	}
	
	/**
	 * Gives back one counted show; a stored 0 stays 0 because the write is skipped when the
	 * decrement goes negative.
	 */
	private void decrementShowTimes() {
	    int times = PluginPrefs.getPluginInt(mContext, "lamp_show_times", 0);
        if(--times >= 0) {
            PluginPrefs.savePluginInt(mContext, "lamp_show_times", times);
            SdkLogger.logDebug(LOG_TAG, "upShowLampTimes :" + times);
        }
	}

	public String getExtraInfo() {
		return mExtraInfo;
	}

	/**
	 * mContext, mType, mNeedLogin, mShowTimesPerDay and the parsed texts survive a reset; only the
	 * run flags, URL, id and activity are cleared.
	 */
	public void reset() {
		SdkLogger.logDebug(LOG_TAG, "reset entry!");
		if (mLampView != null) {
			mLampView.removeFloatView();
		}
		mActivity = null;
		mUrl = null;
		mExtraInfo = null;
		mPendingText = null;

		mLampId = 0;
		mTimedOut = false;
		mStartTime = -1;
		mPicDownloaded = false;
		mLoginCalled = false;
		mLoginOk = false;
		mLoginWaitExpired = false;

		mLampShown = false;

		// Also turns off the offline flag in CookieUtils, which onLampPicDownloaded reads to
		// decide whether to wait for login.
		CookieUtils.setOfflineEnabled(false);
	}

	/**
	 * Dropping the activity makes later onLampPicDownloaded and showHorseLamp calls return without
	 * showing.
	 */
	private void finishTask() {
		SdkLogger.logDebug(LOG_TAG, "finishTask Entry!");
		mActivity = null;
	}

	public void init(Activity activity) {
		SdkLogger.logDebug(LOG_TAG, "init before Entry!");

		mActivity = activity;
		// The activity must be non-null or this line throws.
		mContext = mActivity.getApplicationContext();

		if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
			SdkLogger.logDebug(LOG_TAG, "net work not ok, return!");
			return;
		}

		// mStartTime is the base from which onLampPicDownloaded measures how much login wait time
		// remains.
		mStartTime = System.currentTimeMillis();
		fetchLampInfo();
	}

	public void onInitAfterLogin(boolean ok) {
		SdkLogger.logDebug(LOG_TAG, "init after Entry! ok = ", ok);

		mLoginOk = ok;
		mLoginCalled = true;

		// This check applies only when an earlier fetch parsed a lamp-type entry; before any fetch
		// mType is null.
		if (mActivity == null && LAMP_TYPE.equalsIgnoreCase(mType)) {
			SdkLogger.logDebug(LOG_TAG, "activity null, return!");
			return;
		}

		// mNeedLogin comes from the last parsed entry, so a failed login stops here only after a
		// lamp requiring login was seen.
		if (mNeedLogin && !ok) {
			return;
		}

		if(mLampShown) {
		    return;
		}
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			SdkLogger.logDebug(LOG_TAG,
					"net work not ok, return!");
			return;
		}
		mStartTime = System.currentTimeMillis();
		fetchLampInfo();
	}

	private void fetchLampInfo() {

		// Both timeouts read the same key, which onLampInfoFetched fills from the server's timeout
		// in seconds.
		mFetchTimeoutMs = PluginPrefs.getPluginInt(mContext,
				"lamp_timeout", 10 * 1000);
		mWaitTimeoutMs = PluginPrefs.getPluginInt(mContext,
				"lamp_timeout", 10 * 1000);

		SdkLogger.logDebug(LOG_TAG, "begin fetch, fetch timeout = ",
				mFetchTimeoutMs, " wait timeout = ", mWaitTimeoutMs);

		// The Handler created below binds to the calling thread's Looper, so this must run on a
		// thread that has one.
		BulletinTasks.loadPopupAsync(mContext, new BulletinTasks.BulletinCallback() {
			@Override
			public void onResult(JSONObject jo) {
				onLampInfoFetched(jo);
			}
		});

		// start timer for timeout, when timeout, callback will not be called,
		// so
		// set timer to call finishTask.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// mPicDownloaded is set as soon as a lamp entry is parsed, so the timer only ends
				// runs that produced nothing usable in time.
				if (!mPicDownloaded) {
					mTimedOut = true;
					finishTask();
				}
			}
		}, mFetchTimeoutMs);
	}

	private void onLampInfoFetched(JSONObject joInfo) {
		SdkLogger.logDebug(LOG_TAG, "onLampInfoInfoFetched entry! info = ",
				joInfo);
		// Results arriving after the timer fired are dropped.
		if (mTimedOut) {
			SdkLogger.logDebug(LOG_TAG,
					"onLampInfoInfoFetched fetch info timeout return");
			return;
		}
		if (joInfo == null) {
			return;
		}

		try {
			int errno = joInfo.optInt("errno", -1);
			if (errno != 0) {
				finishTask();
				return;
			}

			// Only the first array element is used; an empty array throws and is logged by the
			// catch below.
			JSONArray ja = joInfo.getJSONObject("data").getJSONArray(
					"lamp");
			JSONObject jo = (JSONObject) ja.get(0);
			int timeout = jo.optInt("timeout", -1);
			// The value is in seconds, so 15 becomes 15000 ms; it takes effect on the next fetch.
			if (timeout > 0) {
				PluginPrefs.savePluginInt(mContext,
						"lamp_timeout", timeout * 1000);
			}

			// Entries flagged "qids" stop this path; IndividualUserHorseLampHelper picks those up.
			boolean bInvalid = jo.optBoolean("qids", false);
			if (bInvalid) {
				finishTask();
				return;
			}

			mUrl = jo.optString("direct_url", "");
			mLampId = jo.optInt("id", 0);
			// A prefixed URL is accepted only if it is also a special URL.
			if (BulletinHelper.hasPrefix(mUrl)) {
				if (!BulletinHelper.isSpecialUrl(mUrl)) {
					finishTask();
					return;
				}
			}

			mShowTimesPerDay = jo.optInt("showtimes", 0);
			int needLogin = jo.optInt("needlogin", 0);
			mNeedLogin = (needLogin == 1);
			// getString throws when "type" is absent, ending the parse in the catch.
			mType = jo.getString("type");

			// Non-lamp types are parsed but nothing more happens; the fetch timer then ends the
			// run.
			if (LAMP_TYPE.equalsIgnoreCase(mType)) {
				// The quota is checked and counted before the remaining fields are read.
				if (!shouldShowLampInfo()) {
					// should not show
					finishTask();
					return;
				}

				mBackground = jo.getString("background");
				mPicDownloaded = true;
				mTitle = jo.getString("title");
				mDescription = jo.getString("description");

				if (TextUtils.isEmpty(mDescription)) {
					finishTask();
					return;
				} else {
					onLampPicDownloaded(mBackground);
				}
			}
		} catch (Throwable e) {
			SdkLogger.logError(LOG_TAG, "parse LampInfo info error",
					e.getLocalizedMessage());
		}
	}

	/**
	 * The argument is the background string parsed just before, not downloaded data.
	 */
	private void onLampPicDownloaded(String jo) {
		SdkLogger.logDebug(LOG_TAG,
				"onLampInfoPicDownloaded Entry!, jo = ", jo);
		if (mTimedOut) {
			SdkLogger.logDebug(LOG_TAG,
					"onLampInfoPicDownloaded fetch info timeout return");
			return;
		}

		mPicDownloaded = true;

		if (mActivity == null) {
			SdkLogger.logDebug(LOG_TAG, "activity null, return!");
			return;
		}

		// Shows whenever onInitAfterLogin has run, whatever its ok value was.
		if (mLoginCalled) {// 如果登录事件已经被调用
			SdkLogger.logDebug(LOG_TAG,
					"login if fine, show the LampInfo");
			showHorseLamp();
			mLampShown = true;
		} else {
			// 登录事件没有被调用
			if (mNeedLogin) {// 需要登录后才显示，此时不显示
				// The count is returned because onInitAfterLogin will fetch and count again after
				// login.
				SdkLogger.logDebug(LOG_TAG,
						"LampInfo need show after login, return");
				decrementShowTimes();
				return;
			}
			if (!CookieUtils.isOfflineEnabled()) {

				// calc wait time 最长为等待时间
				long waitTime = mWaitTimeoutMs
						- (System.currentTimeMillis() - mStartTime);
				// Example: a 10000 ms wait and a result 3000 ms after start give 7000 ms; a result
				// after 12000 ms gives -2000, clamped to 0.
				if (waitTime < 0) {
					waitTime = 0;
				}

				SdkLogger.logDebug(LOG_TAG, "wait login call to = ",
						waitTime);

				// wait login
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						SdkLogger.logDebug(LOG_TAG,
								"wait login call timeout!");
						if (!CookieUtils.isOfflineEnabled()) {
							SdkLogger.logDebug(LOG_TAG,
									"login did not run show lamp");
							// Only the first expiry before the login callback shows the lamp;
							// otherwise the count is given back instead.
							if (mLoginCalled || mLampShown) {
							    // Login arrived or the lamp was already shown during the wait, so
							    // this show is not used.
							    decrementShowTimes();
							} else if (!mLoginWaitExpired) {
								showHorseLamp();
							} else {
							    decrementShowTimes();
							}

							mLoginWaitExpired = true;
						}
					}
				}, waitTime);
			} else {
				// With offline mode on, this run gives its count back and leaves showing to the
				// login path.
				SdkLogger.logDebug(LOG_TAG,
						"login called, just wait login fine!");
			    decrementShowTimes();
			}
		}
	}

}
