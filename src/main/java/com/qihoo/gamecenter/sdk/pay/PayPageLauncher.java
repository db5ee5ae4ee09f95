package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter.IntentRunner;

/**
 * Function code 1037 (pay page through the plugin): this build has no such page, so the
 * activity that was started for it is closed at once.
 */
public class PayPageLauncher implements IntentRunner {

    @Override
    public void run(ActivityContainer container, Intent intent) {
        ((Activity) container).finish();
    }
}
