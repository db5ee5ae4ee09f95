package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Root layout of the login screens; the window resizes it when the soft keyboard opens
 * (SOFT_INPUT_ADJUST_RESIZE), and the scroll views inside follow.
 */
public class ResizeRelativeLayout extends RelativeLayout {

    public ResizeRelativeLayout(Context context) {
        super(context);
    }
}
