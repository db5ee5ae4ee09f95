package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

/**
 * Background of the input boxes in the login, register and bind dialogs.
 */
public class DialogDrawables {

    /**
     * Rounded white rectangle with a thin grey border; a new drawable each call.
     */
    public static Drawable getInputBackground(Context context) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(0xFFFFFFFF);
        d.setCornerRadius(DeviceUtils.dpToPx(context, 4));
        d.setStroke(Math.max(1, DeviceUtils.dpToPx(context, 1)), 0xFFD5D5D5);
        return d;
    }
}
