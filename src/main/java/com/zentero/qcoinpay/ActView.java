package com.zentero.qcoinpay;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * One page of the module. QcoinActivity builds the page named by its "pagetype" extra and
 * forwards its lifecycle here.
 */
public interface ActView {

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onDestroy();

    /** Called when the hosting activity is being finished. */
    void onFinish();

    void onConfigurationChanged(Configuration newConfig);

    /** True when the key was consumed. */
    boolean onKeyDown(int keyCode, KeyEvent event);
}
