/*
 * checkResult runs this on the UI thread; it then schedules a DelayedToastRunnable 500 ms later on
 * a Handler bound to the calling thread's looper.
 */
package com.qihoo.gamecenter.sdk.common.config;

import android.content.Context;
import android.os.Handler;

class ToastRunnable implements Runnable {

    final Context context;

    final String message;

    ToastRunnable(final Context context, final String errMsg) {
        this.context = context;
        this.message = errMsg;
    }

    public void run() {
        Runnable runnable = new DelayedToastRunnable(this);
        Handler handler = new Handler();
        handler.postDelayed(runnable, 500);
    }
}
