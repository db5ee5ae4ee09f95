package com.zentero.qcoinpay.payview.customview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.widget.ScrollView;

/**
 * ScrollView that can scroll to a position over a given time.
 */
public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context) {
        super(context);
    }

    /** Scrolls to (x, y) over duration milliseconds. */
    public void smoothScrollToSlow(int x, int y, int duration) {
        ObjectAnimator animX = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), x);
        ObjectAnimator animY = ObjectAnimator.ofInt(this, "scrollY", getScrollY(), y);
        animX.setDuration(duration);
        animY.setDuration(duration);
        animX.start();
        animY.start();
    }
}
