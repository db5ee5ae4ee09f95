/*
 * A TextView that always reports itself focused and ignores focus loss, so text set to marquee
 * ellipsizing keeps scrolling without real focus.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自动滚动文字 Text View
 */
public class PayFixHeaderMarqueeView extends TextView {

    public PayFixHeaderMarqueeView(Context context) {
        this(context, null);
    }

    public PayFixHeaderMarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayFixHeaderMarqueeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * TextView only runs a marquee while focused, so always returning true keeps it running.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Focus loss is not passed on, so another view taking focus does not stop the marquee.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }
}
