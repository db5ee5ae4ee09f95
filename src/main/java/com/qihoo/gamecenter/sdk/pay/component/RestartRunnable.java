/*
 * Runs one second after a countdown tick and starts the next tick with the same owner and flag.
 */
package com.qihoo.gamecenter.sdk.pay.component;

class RestartRunnable implements Runnable {
    final CountdownRunnable countdown;

    RestartRunnable(final CountdownRunnable p_countdown) {
        countdown = p_countdown;
    }

    @Override
    public void run() {
        countdown.owner.startInterval(countdown.needResetTips);
    }
}
