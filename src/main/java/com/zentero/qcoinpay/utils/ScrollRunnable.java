/*
 * Runs on the UI thread and passes the task's stored target y and duration to smoothScrollToSlow.
 */
package com.zentero.qcoinpay.utils;

        class ScrollRunnable implements Runnable {
        final ScrollDelayTask task;

        ScrollRunnable(final ScrollDelayTask task) {
        this.task = task;
        }

        @Override
        public void run() {
        task.scroll.smoothScrollToSlow(0, task.toY, task.duration);
        }
        }
