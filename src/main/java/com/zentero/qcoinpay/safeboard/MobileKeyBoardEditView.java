package com.zentero.qcoinpay.safeboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six-box display of a password typed on the safe keyboard: it shows one dot per typed digit and
 * never the digits themselves (the keyboard keeps them).
 */
public class MobileKeyBoardEditView extends LinearLayout {

    public static final int MAX_LENGTH = 6;
    private final TextView[] boxes = new TextView[MAX_LENGTH];
    private int length;

    public MobileKeyBoardEditView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke(1, 0xffdddddd);
        setBackgroundDrawable(border);
        for (int i = 0; i < MAX_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(0xff333333);
            box.setTextSize(20);
            boxes[i] = box;
            addView(box, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        setClickable(true);
    }

    /** Number of digits typed so far (0 to 6). */
    public void setLength(int length) {
        this.length = Math.max(0, Math.min(MAX_LENGTH, length));
        refreshView();
    }

    public void clear() {
        setLength(0);
    }

    public void refreshView() {
        for (int i = 0; i < MAX_LENGTH; i++) {
            boxes[i].setText(i < length ? "\u25CF" : "");
        }
    }
}
