/*
 * Singleton that tracks the personal bulletin popup for one host activity. A caller sets the
 * activity first; startBulletin then refreshes the user's bulletin info in the background.
 * showBulletin, given fetched info, shows either a text planning view or the picture bulletin
 * activity on the UI thread. CompetitionBulletinLayer reports back through onBulletinShow and
 * onBulletinClose. Closing clears the stored activity, so setActivity is needed again before the
 * next start.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;

/**
 * 个人弹窗管理类
 *
 */
public class IndividualBulletinManager {

    /**
     * Set by onBulletinShow and cleared by onBulletinClose.
     */
    private boolean mIsShowing = false;
    private Activity mActivity = null;
    
    /**
     * Run once by the next close and then dropped.
     */
    private Runnable mDismissTask = null;
    
    private static final String TAG = "IndividualBulletinManager";
    
    /**
     * Created eagerly, so getInstance returns the same instance every time.
     */
    private static IndividualBulletinManager sInstance = new IndividualBulletinManager();
    
    private IndividualBulletinManager() {}
    
    public static IndividualBulletinManager getInstance(){
        return sInstance;
    }

    /**
     * Clearing mActivity makes any later startBulletin return early until setActivity is called
     * again.
     */
    public void onBulletinClose(){
    	SdkLogger.logDebug(TAG, "onBulletinClose entry!");
    	mActivity = null;
    	mIsShowing = false;
		if (mDismissTask != null){
            mDismissTask.run();
			mDismissTask = null;
		}

    }
	public void onBulletinShow(){
    	SdkLogger.logDebug(TAG, "onBulletinShow entry!");
    	mIsShowing = true;
    }

    public void startBulletin(){
    	SdkLogger.logDebug(TAG, "start entry!");
    	SdkLogger.logDebug(TAG,"mActivity == null :", (mActivity == null), "or  isFinishing:" , mActivity != null? mActivity.isFinishing() : true);
        // Without a live activity there is nothing to show into, so no background work starts.
        if (mActivity == null || mActivity.isFinishing()) {
        	SdkLogger.logDebug(TAG, "mActivity  is not useable. so return.");
        	return;
        }
    	
        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                // Read again on the worker thread, because a close in the meantime can set the
                // field to null.
                final Activity activity = mActivity;
                // Only users with both a nickname and a cookie get a refresh.
                if(TextUtils.isEmpty(CookieUtils.getNickname()) || TextUtils.isEmpty(CookieUtils.getCookie()) || activity == null){
                	SdkLogger.logDebug(TAG, "login cookie or id empty, return!");
                    return null;
                }
                IndividualUserBulletinHelper.updateIndividualUserBulletinInfo(activity, true);
                return null;
            }
        }.execute();
        

	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

    public void close() {
    	onBulletinClose();
	}
    
    /**
     * Text info wins over picture info when both are present. With neither, nothing is shown, but
     * the update can still run.
     */
    public void showBulletin(final Activity activity, final IndividualUserBulletinInfo info, final  boolean shouldUpdate){
    	SdkLogger.logDebug(TAG, "showBulletin etnry!");
    	if (activity != null && info != null ) {
    		activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					SdkLogger.logDebug(TAG, "showBulletin    info.getTextBulletinInfo()=" + info.getTextInfo() + "!");
					SdkLogger.logDebug(TAG, "showBulletin    info.getPictureBulletinInfo()=" + info.getPictureInfo() + "!");
					if (info.getTextInfo() != null) {
						SdkLogger.logDebug(TAG, "showBulletin   PlanningManager.getInstance   showPlanningViewIgnoreDisplayCount !");
						PlanningManager.getInstance(activity).showPlanningIgnoreDisplayCount(info.getTextInfo().directUrl, info.getTextInfo().title, info.getTextInfo().description, info.getTextInfo().activityId, activity);
					}else if (info.getPictureInfo() != null){
						SdkLogger.logDebug(TAG, "showBulletin   info.getPictureBulletinInfo() != null !");
				        // The host's current orientation decides the orientation passed to
				        // createShowIntent.
				        boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
						Intent intent = info.getPictureInfo().createShowIntent(isLandscape);
	                    LoginModuleUtils.invokeSdkActivity(activity, intent, null);
					}
					// This update passes false, unlike the true passed from startBulletin.
					if (shouldUpdate) {
						IndividualUserBulletinHelper.updateIndividualUserBulletinInfo(activity, false);
					}
				}
			});
    	}
    	else {
        	SdkLogger.logDebug(TAG, "showBulletin  activity is null:" + (activity == null) + "   --info  is null:" + (info == null) + "!");
    	}
    	
    }
}
