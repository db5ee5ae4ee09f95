/*
 * Keeps one process-wide set of destroy listeners and fans a destroy signal out to them. Every
 * method synchronizes on the single instance, so adding, removing, clearing and notifying never
 * interleave across threads. notifyDestroy does not empty the set, so clearListeners must be
 * called separately to drop registrations.
 */
package com.qihoo.gamecenter.sdk.common;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.HashSet;

public class LifeCycleListenerManager2 {

    private static LifeCycleListenerManager2 INSTANCE = new LifeCycleListenerManager2();

    /**
     * A HashSet, so a listener registered twice is held once and the order in which listeners are
     * notified is not defined.
     */
    private HashSet<LifeCycleListener> listeners;
    private final static String logTag = "SDKLifeCycleListenerManager";

    private LifeCycleListenerManager2() {
        listeners = new HashSet<>();
    }

    public static LifeCycleListenerManager2 getInstance() {
        return INSTANCE;
    }

    public synchronized void clearListeners() {
        listeners.clear();
    }

    /**
     * 通知SDK生命周期销毁
     */
    public synchronized void notifyDestroy() {
        SdkLogger.logDebug(logTag, "notifyDestroy Entry!");
        long start = System.currentTimeMillis();
        for (LifeCycleListener listener : listeners) {
            if (listener != null) {
                listener.onDestroy();
            }
        }

        // Logs the elapsed milliseconds spent inside all the onDestroy calls.
        SdkLogger.logDebug(logTag, "notifyDestroy cost ", System.currentTimeMillis() - start);
    }

    public synchronized void addListener(LifeCycleListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public synchronized void removeListener(LifeCycleListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * SDK生命周期监听接口
     *
     */
    public interface LifeCycleListener {
        void onDestroy();
    }
}
