/*
 * Eagerly created singleton that starts the update library's automatic check for the host package.
 * startUpdate only posts to a Handler on the main looper, so runUpdate runs on the UI thread
 * whichever thread calls it. runUpdate initialises UpdateHelper with the application context and a
 * colour, turns debug mode off, calls autoUpdate with an orientation code and reports a stat
 * event. Any Throwable is caught and logged.
 */
package com.qihoo.gamecenter.sdk.support.gameupdate;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.lanbevan.updatesdk.lib.UpdateHelper;

public class GameUpdateManager {
    private static final String TAG = "GameUpdate";
    
    private Handler mainHandler;
    
    private static final GameUpdateManager instance = new GameUpdateManager();
    
    private GameUpdateManager() {
        // Binding the Handler to the main looper lets the class load on any thread and still run
        // updates on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper()); 
    }
    
    public static GameUpdateManager getInstance() {
        return instance;
    }
    
    /**
     * Returns at once; the update runs later when the main looper processes the posted runnable.
     */
    public void startUpdate(final Activity activity, final boolean forceUpdate) {
        SdkLogger.logDebug(TAG, "start entry!");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                runUpdate(activity);
            }
        });
    }
    
    private void runUpdate(Activity activity) {
        // A null activity ends the run after a debug log, with no update or stat event.
        if (null == activity) {
            SdkLogger.logDebug(TAG, "check Activity:" + (null == activity));
            return;
        }
        SdkLogger.logDebug(TAG, "init entry!");
        try {
            UpdateHelper.getInstance().init(activity.getApplicationContext(), Color.parseColor("#fb6a00"));
            UpdateHelper.getInstance().setDebugMode(false);
            
            // Code passed to autoUpdate: 0 for landscape, 1 for portrait or any other orientation
            // value.
            int screenOrientation = activity.getResources().getConfiguration().orientation;
            boolean isLandscape = true;
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = true;
            } else {
                isLandscape = false;
            }
            
            String pkgName = activity.getPackageName();
            SdkLogger.logDebug(TAG, "UpdateHelper.getInstance().autoUpdate(\"" + pkgName + "\", " + (isLandscape ? 0 : 1) + ")");
            UpdateHelper.getInstance().autoUpdate(pkgName, isLandscape ? 0 : 1);
            StatReporter.reportEvent(activity, "360sdk_support_update_sdk_call_update");
        } catch (Throwable e) {
            e.printStackTrace();
            SdkLogger.logError(TAG, "init error: ", e);
        }
    }
}
