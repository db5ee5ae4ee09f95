package com.qihoo.sdkplugging.host.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingItem;

/**
 * The plugin's side of a HostProxyActivity: each lifecycle call goes to the same-named public
 * method of the plugin object, when it has one.
 */
public class ApkPluggingActivityProxy {
    private final Object mTarget;

    public ApkPluggingActivityProxy(Object target) {
        mTarget = target;
    }

    public void onCreate(Activity host, Bundle savedInstanceState) {
        ApkPluggingItem.invoke(mTarget, "onCreate", new Class<?>[] {Activity.class, Bundle.class}, host, savedInstanceState);
    }

    public void onStart() {
        ApkPluggingItem.invoke(mTarget, "onStart", new Class<?>[0]);
    }

    public void onResume() {
        ApkPluggingItem.invoke(mTarget, "onResume", new Class<?>[0]);
    }

    public void onPause() {
        ApkPluggingItem.invoke(mTarget, "onPause", new Class<?>[0]);
    }

    public void onStop() {
        ApkPluggingItem.invoke(mTarget, "onStop", new Class<?>[0]);
    }

    public void onDestroy() {
        ApkPluggingItem.invoke(mTarget, "onDestroy", new Class<?>[0]);
    }

    public void onNewIntent(Intent intent) {
        ApkPluggingItem.invoke(mTarget, "onNewIntent", new Class<?>[] {Intent.class}, intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ApkPluggingItem.invoke(mTarget, "onActivityResult", new Class<?>[] {int.class, int.class, Intent.class},
                requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        ApkPluggingItem.invoke(mTarget, "onConfigurationChanged", new Class<?>[] {Configuration.class}, newConfig);
    }

    /** True when the plugin handled the key. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return Boolean.TRUE.equals(ApkPluggingItem.invoke(mTarget, "onKeyDown", new Class<?>[] {int.class, KeyEvent.class},
                keyCode, event));
    }
}
