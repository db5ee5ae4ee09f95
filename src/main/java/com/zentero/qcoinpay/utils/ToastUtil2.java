/*
 * Shows toasts through one cached custom Toast whose view is a padded TextView, and scales font
 * sizes and dp values by a factor derived from the screen. The Toast is held through a
 * WeakReference and rebuilt when it has been collected or has lost its view. Each show call resets
 * its text, duration and gravity. The scale factor is computed on first use from the screen size
 * in dp and the display density, then cached in a static field.
 */
package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;

import java.lang.ref.WeakReference;

public class ToastUtil2 {

    private ToastUtil2() {
    }

    /**
     * -1 marks the scale as not yet computed; once computed it is reused for the rest of the
     * process.
     */
    private static float scale = -1;

    public static float scaleFontSize(Context ctx, float v) {
        return getScale(ctx) * v;
    }

    private static void computeScale(Context ctx) {
        int[] scrSize = getScreenSize(ctx);
        int baseScrWidth = scrSize[0];
        // When the screen is wider than it is tall, two thirds of the width is used: 1280x800 dp
        // gives 853.
        if (baseScrWidth > scrSize[1]) {
            baseScrWidth = baseScrWidth * 2 / 3;
        }
        float baseScale = 1f;
        if (baseScrWidth < 480) {
            baseScale = 1f;
        } else if (baseScrWidth < 600) {
            baseScale = 1.5f;
        } else if (baseScrWidth < 720) {
            baseScale = 1.875f;
        } else {
            baseScale = 2.25f;
        }
        float dl = ctx.getResources().getDisplayMetrics().density;
        // The width bucket is divided by the density only when the density is at least 1 and
        // smaller than the bucket; otherwise the scale is 1. For example, 853 dp at density 1
        // gives 2.25, 800 dp at density 1.5 gives 1.5, and 360 dp at density 3 gives 1.
        if (dl >= 1.0f && baseScale > dl) {
            baseScale = baseScale / dl;
        } else {
            baseScale = 1f;
        }
        scale = baseScale;
    }

    private static float getScale(Context ctx) {
        if (scale <= 0f) {
            computeScale(ctx);
        }
        return scale;
    }

    private static WeakReference<Toast> toastRef;

    public static void showShortToast(Context context, String content) {
        showToastAtBottom(context, content, Toast.LENGTH_SHORT);
    }

    public static void showShortToastAt(Context context, String content,
            int gravity) {
        showToast(context, content, Toast.LENGTH_SHORT, gravity);
    }

    public static void showToast(Context context, String content,
            int duration, int gravity) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(content)) {
            return;
        }

        Toast toast = null;

        if (toastRef == null || (toast = toastRef.get()) == null
                || toast.getView() == null) {
            ResourceLoader rl = ResourceLoader.getInstance(context);
            int paddingH = PayUtils.dipToPx(context, 10.0f);
            int paddingV = paddingH;
            TextView tv = new TextView(context);
            tv.setTextColor(0xfffb6a00);

            tv.setBackgroundDrawable(rl.loadDrawable(-1073741647));
            tv.setPadding(paddingH, paddingV, paddingH, paddingV);
            // The font size is given in dip and multiplied by the scale: 13.3 at a scale of 1.5
            // becomes 19.95.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    scaleFontSize(context, 13.3f));
            toast = new Toast(context);
            toast.setView(tv);
            toastRef = new WeakReference<Toast>(toast);
        }
        {

            int yOffset = 0;
            // Gravity is compared with ==, so only plain TOP (80 dp) and plain BOTTOM (one fifth
            // of the screen height, such as 384 px for 1920) get an offset; any other value,
            // combined flags included, gets 0.
            if (gravity == Gravity.TOP) {
                yOffset = PayUtils.dipToPx(context, 80.0f);
            } else if (gravity == Gravity.BOTTOM) {
                // 距离底部 1/5
                yOffset = context.getResources().getDisplayMetrics().heightPixels / 5;
            }
            toast.setGravity(gravity, 0, yOffset);
        }

        if (toast.getView() != null) {
            TextView tv = (TextView) toast.getView();
            // A reused Toast keeps its previous text until this line replaces it.
            tv.setText(content);
        }
        toast.setDuration(duration);
        toast.show();
    }

    public static void showToastAtBottom(Context context, String content,
            int duration) {
        showToast(context, content, duration, Gravity.BOTTOM);
    }

    public static void showToastAtTop(Context context, String content,
            int duration) {
        showToast(context, content, duration, Gravity.TOP);
    }

    /**
     * Cancels only if the cached Toast has not been collected.
     */
    public static void cancelToast() {
        if (toastRef != null) {
            Toast t = toastRef.get();
            if (t != null) {
                t.cancel();
            }
        }
    }

    public static int dpToPx(Context ctx, float v) {

        // The scale is applied on top of the density: 10 dp at a scale of 1.5 and a density of 2
        // gives 30 px, and any fraction is truncated.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v
                * getScale(ctx), ctx.getResources().getDisplayMetrics());
    }

    private static int[] getScreenSize(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int pxWidth = dm.widthPixels;
        int pxHeight = dm.heightPixels;
        float d = dm.density;
        // Pixels are converted to dp and truncated, for example 1080 px at density 3.0 becomes
        // 360.
        int dpWidth = (int) (pxWidth / d);
        int dpHeight = (int) (pxHeight / d);
        return new int[] { dpWidth, dpHeight };
    }

}
