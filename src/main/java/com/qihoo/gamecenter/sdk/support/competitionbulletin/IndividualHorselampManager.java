/*
 * Singleton counterpart of IndividualBulletinManager for the personal horse lamp. setActivity,
 * then startHorselamp, refreshes the user's lamp info in the background for logged-in users.
 * showHorselamp builds the stat map and posts a ShowHorselampTask to the UI thread; that task's
 * callback later calls onHorselampClose. Closing clears the stored activity, so it must be set
 * again before the next start.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;

import java.util.HashMap;

/**
 * 跑马灯管理类
 */
public class IndividualHorselampManager {
    private boolean mIsShowing = false;
    private Activity mActivity = null;
    private Runnable mDismissTask = null;
    
    private static final String TAG = "IndividualHorselampManager";
    
    private static IndividualHorselampManager sInstance = new IndividualHorselampManager();
    
    private IndividualHorselampManager() {}
    
    public static IndividualHorselampManager getInstance(){
        return sInstance;
    }
    
    /**
     * Runs any pending dismiss task once and drops it.
     */
    public void onHorselampClose(){
    	SdkLogger.logDebug(TAG, "onHorselampClose entry!");
    	mActivity = null;
    	mIsShowing = false;
		if (mDismissTask != null){
            mDismissTask.run();
			mDismissTask = null;
		}
    }
    
	public void onHorselampShow(){
    	SdkLogger.logDebug(TAG, "onHorselampShow entry!");
    	mIsShowing = true;
    }

    
    public void startHorselamp(){
    	SdkLogger.logDebug(TAG, "start entry!");
    	SdkLogger.logDebug(TAG,"mActivity == null :", (mActivity == null), "or  isFinishing:" , mActivity != null? mActivity.isFinishing() : true);
        // Nothing starts without a live activity, and a close in between clears it.
        if (mActivity == null || mActivity.isFinishing()) {
        	SdkLogger.logDebug(TAG, "mActivity  is not useable. so return.");
        	return;
        }

        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                // Read again on the worker thread, since a close may have set the field to null.
                final Activity activity = mActivity;
                if(TextUtils.isEmpty(CookieUtils.getNickname()) || TextUtils.isEmpty(CookieUtils.getCookie()) || activity == null){
                	SdkLogger.logDebug(TAG, "login cookie or id or context empty, return!");
                    return null;
                }
                IndividualUserHorseLampHelper.updateIndividualUserHorselampInfo(activity, true);
                return null;
            }
        }.execute();
    	
	}
    

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

    public void close() {
    	onHorselampClose();
	}
    
    /**
     * A null activity or null info is ignored without a log.
     */
    public void showHorselamp(final Activity activity, final  IndividualUserHorseLampInfo info, final  boolean shouldUpdate){
    	SdkLogger.logDebug(TAG, "showHorseLamp etnry!");
    	if (activity != null && info != null ) {

			// The same map goes to the task and its callback, so the show, click and close events
			// all carry url, lampid and type personalboard.
			final HashMap lampMap= new HashMap<String, String>();
			// getHorseLampInfo() is dereferenced here, so it must be non-null by the time this point is
			// reached.
			lampMap.put("url", info.getHorseLampInfo().directUrl);
			lampMap.put("lampid", String.valueOf(info.getHorseLampInfo().lampId));
			lampMap.put("type", "personalboard");
			activity.runOnUiThread(new ShowHorselampTask(
                    this,
                    info,
                    activity,
                    lampMap,
                    shouldUpdate));

    	}
    }

}
