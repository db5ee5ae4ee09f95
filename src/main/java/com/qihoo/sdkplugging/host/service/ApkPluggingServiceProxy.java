package com.qihoo.sdkplugging.host.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingItem;

/**
 * The plugin's side of CommonHostProxyService: each lifecycle call goes to the same-named public
 * method of the plugin object, when it has one.
 */
public class ApkPluggingServiceProxy {
    private final Object mTarget;

    public ApkPluggingServiceProxy(Object target) {
        mTarget = target;
    }

    public void onCreate(Service host) {
        ApkPluggingItem.invoke(mTarget, "onCreate", new Class<?>[] {Service.class}, host);
    }

    /** The plugin's start mode, or START_NOT_STICKY when it gives none. */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Object ret = ApkPluggingItem.invoke(mTarget, "onStartCommand", new Class<?>[] {Intent.class, int.class, int.class},
                intent, flags, startId);
        return ret instanceof Integer ? (Integer) ret : Service.START_NOT_STICKY;
    }

    public IBinder onBind(Intent intent) {
        Object ret = ApkPluggingItem.invoke(mTarget, "onBind", new Class<?>[] {Intent.class}, intent);
        return ret instanceof IBinder ? (IBinder) ret : null;
    }

    public void onDestroy() {
        ApkPluggingItem.invoke(mTarget, "onDestroy", new Class<?>[0]);
    }
}
