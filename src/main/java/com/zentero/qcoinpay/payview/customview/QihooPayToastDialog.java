/*
 * A dialog that shows a single message, with an optional icon to its left, and closes itself after
 * a delay. The Builder builds one TextView with a rounded background and sets it as the dialog's
 * content. show() schedules dismiss() on a Handler, and dismiss() cancels that pending call, so
 * closing early leaves no timer behind.
 */
package com.zentero.qcoinpay.payview.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * <p>
 * Title: 自定义toast提示框
 * </p>
 */
public class QihooPayToastDialog extends Dialog {

    /**
     * Delay in milliseconds; show() reads it, so it must be set before show() to affect that
     * showing.
     */
    private long dismissDelay = 3000L;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * dialog, so the auto-dismiss runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            QihooPayToastDialog.this.dismiss();
        }
    };

    public QihooPayToastDialog(Context context) {
        super(context);
    }

    public void setDismissDelay(long delay) {
        dismissDelay = delay;
    }

    @Override
    public void dismiss() {
        // Removing the runnable first means a manual dismiss cancels the timer; when the timer
        // itself fires, this removal does nothing.
        handler.removeCallbacks(dismissRunnable);
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Each call to show() posts one more runnable, and the first one to fire removes any
        // others through dismiss().
        handler.postDelayed(dismissRunnable, dismissDelay);
    }

    public static class Builder {

        private Context context;
        private String message;
        private int backgroundColor;
        private int textColor;
        private int cornerRadiusDp;
        private long dismissDelay;
        private Drawable icon;

        public Builder(Context context) {
            // Defaults are a light grey background, dark grey text, 4dp corners and a 3000 ms
            // delay.
            backgroundColor = Color.parseColor("#f8f8f8");
            textColor = Color.parseColor("#333333");
            cornerRadiusDp = 4;
            dismissDelay = 3000L;
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * icon在文字左边，大小已经写死
         */
        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setMessageRes(int id) {
            message = (String) context.getText(id);
            return this;
        }

        public Builder setDismissDelay(long delay) {
            dismissDelay = delay;
            return this;
        }

        private int dpToPx(float dp) {
            DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
            // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 45dp at density 1.5
            // gives 67.5 + 0.5 = 68px.
            return (int) (dp * displaymetrics.density + 0.5F);
        }

        private GradientDrawable createBackground(int color, float topLeft, float topRight, float bottomRight,
                float bottomLeft) {
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setShape(GradientDrawable.RECTANGLE);
            shapeDrawable.setColor(color);
            // The array holds an x,y radius pair for each corner, clockwise from top-left, so
            // repeating each value gives circular corners.
            shapeDrawable.setCornerRadii(new float[] { topLeft, topLeft, topRight, topRight, bottomRight, bottomRight,
                    bottomLeft, bottomLeft });
            return shapeDrawable;
        }

        public QihooPayToastDialog create() {

            QihooPayToastDialog dialog = new QihooPayToastDialog(context);
            // A window feature must be requested before content is added, so this comes before
            // setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A fully transparent window background leaves only the rounded TextView background
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000000));
            dialog.setDismissDelay(dismissDelay);
            TextView messageTextView = new TextView(context);
            messageTextView.setTextSize(16);
            messageTextView.setText(message);
            messageTextView.setTextColor(textColor);
            messageTextView.setGravity(Gravity.CENTER);
            if (icon != null) {
                // setCompoundDrawables draws nothing unless the drawable has bounds, so the icon
                // is fixed at 45dp square here.
                icon.setBounds(0, 0, dpToPx(45), dpToPx(45));
                messageTextView.setCompoundDrawables(icon, null, null, null);
                messageTextView.setCompoundDrawablePadding(dpToPx(15));
            }
            int pxCornerRadius = dpToPx(cornerRadiusDp);
            messageTextView.setBackgroundDrawable(createBackground(backgroundColor, pxCornerRadius, pxCornerRadius,
                    pxCornerRadius, pxCornerRadius));
            int px46Padding = dpToPx(46);
            int px28Padding = dpToPx(28);
            messageTextView.setPadding(px46Padding, px28Padding, px46Padding, px28Padding);
            dialog.setContentView(messageTextView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
