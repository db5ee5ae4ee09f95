package com.qihoo.sdkplugging.host.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * The host's service for the main plugin (id 1): its service proxy gets the lifecycle. With no
 * loadable plugin the service stops itself.
 */
public class CommonHostProxyService extends Service {
    private static final int MAIN_PLUGIN_ID = 1;
    private ApkPluggingServiceProxy mProxy;

    @Override
    public void onCreate() {
        super.onCreate();
        mProxy = ApkPluggingManager.getInstance().getServiceProxy(MAIN_PLUGIN_ID);
        if (mProxy == null) {
            stopSelf();
            return;
        }
        mProxy.onCreate(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return mProxy == null ? START_NOT_STICKY : mProxy.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mProxy == null ? null : mProxy.onBind(intent);
    }

    @Override
    public void onDestroy() {
        if (mProxy != null) {
            mProxy.onDestroy();
        }
        super.onDestroy();
    }
}
