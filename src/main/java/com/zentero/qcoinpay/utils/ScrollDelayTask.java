/*
 * Background task created by PayUtils.smoothScrollAfterDelay. It sleeps 100 ms, then hands itself
 * to a ScrollRunnable on the activity's UI thread, which reads the stored target y and duration.
 */
package com.zentero.qcoinpay.utils;

import android.app.Activity;

import com.zentero.qcoinpay.payview.customview.CustomScrollView;

        class ScrollDelayTask implements Runnable {
        final Activity activity;
        final CustomScrollView scroll;
        final int toY;
        final int duration;

        ScrollDelayTask(final Activity activity, final CustomScrollView scroll, final int toY, final int duration) {
        this.activity = activity;
        this.scroll = scroll;
        this.toY = toY;
        this.duration = duration;
        }

        @Override
        public void run() {
        try {
        // An interrupted sleep is printed, and the scroll is still posted.
        Thread.sleep(100L);
        } catch (Exception e) {
        e.printStackTrace();
        }
        activity.runOnUiThread(new ScrollRunnable(this));
        }

        }
