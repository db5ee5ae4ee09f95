/*
 * TextView that draws its text tilted 30 degrees counter-clockwise about its center; measurement
 * and layout stay those of a plain TextView.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class RotateTextView extends TextView {

    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int rot = -30;
        int postionX = this.getMeasuredWidth() / 2;
        int postionY = this.getMeasuredHeight() / 2;
        // The rotation is applied before super.onDraw so the whole text draw is tilted.
        canvas.rotate(rot, postionX, postionY);
        super.onDraw(canvas);
    }

}
