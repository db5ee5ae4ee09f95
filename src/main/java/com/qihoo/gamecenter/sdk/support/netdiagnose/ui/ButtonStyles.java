/*
 * Builds small rounded text buttons whose background changes between a normal color and a focus or
 * press color. createButton sets up the text, then calls createRoundDrawable once for each
 * background state. It hands the three drawables to the resource loader as a state background,
 * then attaches the click listener.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;

public class ButtonStyles {
    public static final int COLOR_DARK_RED = -9733237;
    public static final int COLOR_ORANGE = -300544;
    public static final int COLOR_RED = -2007296;
    public static final int COLOR_DARK_BLUE = -10897878;
    public static final int COLOR_DARK_GREEN = -11492570;
    public static final int COLOR_DARK_GRAY = -10457475;

    public static CustButton createButton(Context context,int textColor,String text,int normalBgColor,int focusBgColor,View.OnClickListener listener){
        CustButton retButton = new CustButton(context);
        retButton.setIncludeFontPadding(false);
        retButton.setPadding(0, 0, 0, 0);
        retButton.setGravity(Gravity.CENTER);
        retButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 12f));
        retButton.setTextColor(textColor);
        retButton.setText(text);

        Drawable normalBg = createRoundDrawable(context,normalBgColor);
        Drawable focusBg = createRoundDrawable(context,focusBgColor);
        // Pressed and selected states get their own drawable instance, built from the same focus
        // color as the focused state.
        Drawable pressSelBg = createRoundDrawable(context,focusBgColor);

        ResourceLoader.getInstance(context).setViewBackgroundStates(retButton, normalBg, focusBg, pressSelBg);
        // Both CustButton calls are made before setOnClickListener in this method, and the
        // listener is attached last.
        retButton.enableSetOnClickListener();
        retButton.confirmEnableSet();
        retButton.setOnClickListener(listener);
        return retButton;
    }

    public static Drawable createRoundDrawable(Context context,int color) {
        // setCornerRadius works in pixels, so the 3dp radius is converted for the current screen
        // first.
        int radious = DeviceUtils.dpToPx(context,3f);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(radious);
        return gradientDrawable;
    }
}
