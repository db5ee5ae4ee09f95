/*
 * Shows its ToastRunnable's context and message as a short toast; ToastRunnable posts it to a
 * Handler with a 500 ms delay.
 */
package com.qihoo.gamecenter.sdk.common.config;

import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;

class DelayedToastRunnable implements Runnable {
    final ToastRunnable outer;

    DelayedToastRunnable(final ToastRunnable ToastRunnable) {
        this.outer = ToastRunnable;
    }

    public void run() {
        ToastHelper.showShortToast(outer.context, outer.message);
    }
}
