package com.zentero.qcoinpay.common;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Backgrounds built in code: plain and bordered rounded rectangles, and button selectors.
 */
public class BackgroundFactory {

    /** Filled rectangle with corner radius (px). */
    public static Drawable create(int color, int radius) {
        return createShape(color, radius, 0, 0);
    }

    /** Filled rectangle with corner radius and a border of strokeWidth px (none when 0). */
    public static Drawable createShape(int color, int radius, int strokeColor, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    /** Button background: normal, disabled and pressed colors, corner radius in px. */
    public static Drawable createSelector(int normalColor, int disabledColor, int pressedColor, int radius) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[] {-android.R.attr.state_enabled}, create(disabledColor, radius));
        selector.addState(new int[] {android.R.attr.state_pressed}, create(pressedColor, radius));
        selector.addState(new int[] {}, create(normalColor, radius));
        return selector;
    }
}
