package com.qihoo.sdkplugging.host.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * The host's activity for plugin screens. The intent names the plugin
 * ("PROXY.ACTIVITY_OPEN_PLUGGING_ID"), the screen ("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID") and its
 * parameters ("PROXY.ACTIVITY_OPEN_PARAM"); the plugin's activity proxy gets the lifecycle. With
 * no loadable plugin the activity closes.
 */
public class HostProxyActivity extends Activity {
    private ApkPluggingActivityProxy mProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pluginId = getIntent().getIntExtra("PROXY.ACTIVITY_OPEN_PLUGGING_ID", 0);
        mProxy = ApkPluggingManager.getInstance().getActivityProxy(pluginId);
        if (mProxy == null) {
            finish();
            return;
        }
        mProxy.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mProxy != null) {
            mProxy.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mProxy != null) {
            mProxy.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mProxy != null) {
            mProxy.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mProxy != null) {
            mProxy.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mProxy != null) {
            mProxy.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mProxy != null) {
            mProxy.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mProxy != null) {
            mProxy.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mProxy != null) {
            mProxy.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mProxy != null && mProxy.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
