package com.zentero.framework.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a second click arriving within the guard interval of the last one,
 * so a double tap does not submit twice.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500L;
    private long lastClickTime;

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSafeClick(view);
    }

    public abstract void onSafeClick(View view);
}
