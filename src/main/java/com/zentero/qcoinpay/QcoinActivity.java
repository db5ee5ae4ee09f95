package com.zentero.qcoinpay;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zentero.framework.Logger;
import com.zentero.qcoinpay.main.PayAct;

/**
 * The module's one host activity. The "pagetype" extra names the ActView class to show (the pay
 * page when absent); the page is built with this activity and gets its lifecycle.
 */
public class QcoinActivity extends RootActivity {

    private static final String TAG = "QcoinActivity";
    private ActView actView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageType = getIntent().getStringExtra("pagetype");
        if (TextUtils.isEmpty(pageType)) {
            pageType = PayAct.class.getName();
        }
        try {
            Class<?> cls = Class.forName(pageType);
            actView = (ActView) cls.asSubclass(ActView.class)
                    .getConstructor(QcoinActivity.class).newInstance(this);
        } catch (Exception e) {
            Logger.log(TAG, "no page " + pageType, e);
            finish();
            return;
        }
        actView.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (actView != null) {
            actView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (actView != null) {
            actView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (actView != null) {
            actView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        if (actView != null) {
            actView.onFinish();
        }
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (actView != null) {
            actView.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (actView != null && actView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
