/*
 * One tick of the SMS re-get countdown: reads the owner's remaining interval, ends the countdown
 * at zero or below, otherwise shows the seconds and schedules the next tick.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.text.Html;

import com.qihoo.gamecenter.sdk.pay.task2.VerifyCodeTask.VerifyCodeResult;

class CountdownRunnable implements Runnable {
    final boolean needResetTips;
    final PaySMSVerifyBox owner;

    CountdownRunnable(final PaySMSVerifyBox p_owner, final boolean p_needResetTips) {
        owner = p_owner;
        needResetTips = p_needResetTips;
    }

    @Override
    public void run() {
        long interval = VerifyCodeResult
                .getRemainingInterval(owner.getIntervalId());
        if (interval <= 0L) {
            owner.reGet(true);
            if (needResetTips) {
                owner.setTimeOutTips();
            }
        } else {
            owner.mSender.setText(Html.fromHtml(interval + "秒后<br/>重新获取"));
            // Kept in the owner so other methods can cancel this pending tick with
            // removeCallbacks.
            owner.mIntervalRunnable = new RestartRunnable(this);
            owner.postDelayed(owner.mIntervalRunnable, 1000);
        }
    }
}
