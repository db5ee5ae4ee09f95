/*
 * Tracks whether one activity, the one whose class name equals gameActivityClassName, is in the
 * foreground or has been destroyed, using application-wide activity lifecycle callbacks on a
 * single shared instance. A start of that activity sets isForeground and clears isDestroyed, and a
 * stop clears isForeground. Its destruction sets isDestroyed and unregisters the instance, so no
 * further events arrive. gameActivityClassName must be set before events come in, because while it
 * is null no activity matches and both flags keep their values.
 */
package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Fully qualified name, compared exactly with getClass().getName() of each activity; every
     * other activity is ignored.
     */
    public static String gameActivityClassName;
    public boolean isForeground = true;
    public boolean isDestroyed = false;

    private static final class SingletonHolder {
        static final ActivityLifecycleMonitor INSTANCE = new ActivityLifecycleMonitor();
    }

    public static ActivityLifecycleMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity.getClass().getName().equals(gameActivityClassName)) {
            SdkLogger.logVerbose("Activity-Lifecycle", "游戏在前台");
            isForeground = true;
            isDestroyed = false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity.getClass().getName().equals(gameActivityClassName)) {
            SdkLogger.logDebug("Activity-Lifecycle", "游戏在后台");
            isForeground = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity.getClass().getName().equals(gameActivityClassName)) {
            SdkLogger.logDebug("Activity-Lifecycle", "游戏已结束");
            activity.getApplication().unregisterActivityLifecycleCallbacks(getInstance());
            isDestroyed = true;
        }
    }

    private ActivityLifecycleMonitor() {
    }
}
