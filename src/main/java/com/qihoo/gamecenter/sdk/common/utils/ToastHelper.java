/*
 * Shows a styled Toast: showToast builds a TextView with padding, a text color and a background
 * drawable loaded from a packaged resource file, offsets it by gravity and shows it. The other
 * methods fix the duration or gravity and delegate to it. Nothing is shown for a null context, an
 * empty message, or a context that does not resolve to an Activity that is still running, and any
 * error is logged instead of thrown.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.drawable.DrawableResLoader;

/**
 * 快捷Toast弹窗帮助类
 */
public class ToastHelper {

    private static final String LOG_TAG = "ToastUtil";

    private ToastHelper() {
    }

    /**
     * 显示toast
     * @param context 上下文
     * @param msg 显示的信息
     * @param duration 时间
     * @param gravity 显示位置
     */
    public static void showToast(Context context, String msg, int duration,
                                 int gravity) {
        SdkLogger.logDebug(LOG_TAG, "Going to toast: ", msg);

        if (context == null) {
            return;
        }

        try {
            if (TextUtils.isEmpty(msg)) {
                return;
            }

            // A toast is skipped when no Activity can be reached from the context or the Activity
            // is finishing.
            Activity ctx = DeviceUtils.getActivity(context);
            if (ctx == null || ctx.isFinishing()) {
                return;
            }
            Toast toast = new Toast(context);
            // 基于ui 10dp
            int basePaddingLeftAndRight = DeviceUtils.dpToPx(context, 10.0f);
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setTextColor(0xFF109CDC);
            // Picks one of two drawable resource ids depending on whether the SDK version code is
            // below 792.
            int drawable_resource = (SDKVersion.SDK_NEW_VERSION_CODE < 792 ? -1073741810
                    : -1073741498);
            tv.setBackgroundDrawable(DrawableResLoader.loadDrawable(context, "360sdk_res/res_816.dat",
                    drawable_resource));
            tv.setPadding(basePaddingLeftAndRight * 3, DeviceUtils.dpToPx(context, 5.0f),
                    basePaddingLeftAndRight * 3, DeviceUtils.dpToPx(context, 8.0f));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 13.3f));
            toast.setView(tv);
            tv.setText(msg);
            int offsetY = 0;

            // TOP is shifted 80 dp down. BOTTOM is raised by a fifth of the screen height, so a
            // 1920 px screen gives 384 px. Any other gravity gets no offset.
            if (gravity == Gravity.TOP) {
                offsetY = DeviceUtils.dpToPx(context, 80.0f);
            } else if (gravity == Gravity.BOTTOM) {
                int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
                offsetY = screenHeight / 5;
            }

            toast.setGravity(gravity, 0, offsetY);
            toast.setDuration(duration);
            toast.show();
        } catch (Throwable e) {
            e.printStackTrace();
            SdkLogger.logDebug(LOG_TAG, "Going111: ", e.getMessage());
        }
    }

    /**
     * 显示底部toast
     * @param context 上下文
     * @param msg 消息
     * @param duration 时间
     */
    public static void showBottomToast(Context context, String msg, int duration) {
        showToast(context, msg, duration, Gravity.BOTTOM);
    }

    /**
     * 显示顶部toast
     * @param context 上下文
     * @param msg 消息
     * @param duration 时间
     */
    public static void showTopToast(Context context, String msg, int duration) {
        showToast(context, msg, duration, Gravity.TOP);
    }

    /**
     * 显示顶部短时间toast
     * @param context 上下文
     * @param msg 消息
     */
    public static void showShortTopToast(Context context, String msg) {
        showTopToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 显示底部短toast
     * @param context 上下文
     * @param msg 消息
     */
    public static void showShortToast(Context context, String msg) {
        showBottomToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 显示toast
     * @param context 上下文
     * @param msg 消息
     * @param gravity 位置
     */
    public static void showToastWithGravity(Context context, String msg, int gravity) {
        showToast(context, msg, Toast.LENGTH_SHORT, gravity);
    }
}
