/*
 * Keeps one app-wide loading dialog: a box with a rotating spinner and a tip line, shown inside a
 * PayDialog. show closes any dialog still open and builds a new PayDialog. The content view is
 * built once, reused, and detached from its old parent each time. A stored Callback2 learns how
 * the dialog ended: true when the user cancels, false on any other dismissal. It is cleared after
 * one report. Callers choose whether a dismissal reports by using dismiss, dismissNotifying or
 * dismissWithListener.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public enum LoadingDialogManager {
    INSTANCE;

    private Callback2 callback;
    private PayDialog dialog;
    private LoadingView loadingView;

    public final boolean isShowing() {
        return this.dialog != null && this.dialog.isShowing();
    }

    public interface Callback2 {
        /**
         * cancelled is true when the dialog was cancelled, and false when it was dismissed any
         * other way.
         */
        void onResult(boolean cancelled);
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    /**
     * Builds the dialog content once and keeps it across dialogs, so the spinner and tip views
     * survive between show calls.
     */
    private class LoadingView {
        private ResourceLoader drawableHelper;
        private ImageView spinner;
        private FrameLayout spinnerContainer;
        private TextView tipText;
        private LinearLayout root = null;

        private void buildView(Context context) {
            this.root = new LinearLayout(context);
            this.drawableHelper = ResourceLoader.getInstance(context);
            this.root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.root.setGravity(Gravity.CENTER);
            this.root.setMinimumWidth(DeviceUtils.dpToPx(context, 300.0f));
            this.root.setMinimumHeight(DeviceUtils.dpToPx(context, 90.0f));
            this.drawableHelper.setViewBackground(this.root, -1073741548);
            this.spinnerContainer = new FrameLayout(context);
            // The spinner box is 25dp square, with an 8dp gap before the tip text. Both images
            // inside it fill the box, the spinner stacked on top of the static image.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(context, 25.0f), DeviceUtils.dpToPx(context, 25.0f));
            layoutParams.rightMargin = DeviceUtils.dpToPx(context, 8.0f);
            this.spinnerContainer.setLayoutParams(layoutParams);
            this.root.addView(this.spinnerContainer);
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            this.drawableHelper.setImageResource(imageView, 1073742094);
            this.spinnerContainer.addView(imageView);
            FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            this.spinner = new ImageView(context);
            this.spinner.setLayoutParams(spinnerParams);
            this.spinnerContainer.addView(this.spinner);
            // When the toggle reports isDudai, the whole spinner box, static image included, is
            // hidden, but the tip text still shows.
            if (QhSdkToggle.getInstance().isDudai()) {
                this.spinnerContainer.setVisibility(View.GONE);
            } else {
                this.spinnerContainer.setVisibility(View.VISIBLE);
            }
            this.tipText = new TextView(context);
            this.tipText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.tipText.setTextColor(Color.BLACK);
            this.tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 13.3f));
            this.root.addView(this.tipText);
        }

        public View getView(Context context) {
            if (this.root == null) {
                buildView(context);
            } else {
                // A view can have only one parent, so the reused root is detached from the
                // previous dialog before being added to the new one. Adding a view that still has
                // a parent would throw.
                ViewParent viewParent = this.root.getParent();
                if (viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(this.root);
                }
            }
            return this.root;
        }

        private void startSpinning(ImageView spinner) {
            this.drawableHelper.setViewBackground(spinner, 1073742092);
            // Turns the image about its centre, a full 360 degrees every 1000 ms at constant
            // speed, repeating without end: one turn per second.
            RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(1000L);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            spinner.setAnimation(rotateAnimation);
        }

        public void setTip(CharSequence tip) {
            if (this.tipText != null) {
                this.tipText.setText(tip);
            }
            // Each call sets up a new rotation, and show calls this only after dialog.show, so the
            // spinner starts once the dialog is on screen.
            if (this.spinner != null) {
                startSpinning(this.spinner);
            }
        }

        public void stopSpinning() {
            if (this.spinner == null) {
                return;
            }
            // reset rewinds the animation before clearAnimation detaches it from the view.
            if (this.spinner.getAnimation() != null) {
                this.spinner.getAnimation().reset();
            }
            this.spinner.clearAnimation();
        }
    }

    public LoadingDialogManager show(Context activity, CharSequence tip) {
        return show(activity, tip, false);
    }

    public LoadingDialogManager show(Context activity, CharSequence tip, boolean cancelable) {
        // Closes any open dialog but keeps the current callback, so whoever set it still gets a
        // result.
        dismissWithListener(this.callback);
        this.dialog = new PayDialog(activity);
        this.dialog.initialize(65281);
        // Cancelling a dialog also dismisses it. Clearing callback here keeps the dismiss listener
        // from reporting a second time with false.
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialg) {
                if (LoadingDialogManager.this.callback != null) {
                    LoadingDialogManager.this.callback.onResult(true);
                    LoadingDialogManager.this.callback = null;
                }
            }
        });
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (LoadingDialogManager.this.callback != null) {
                    LoadingDialogManager.this.callback.onResult(false);
                    LoadingDialogManager.this.callback = null;
                }
            }
        });
        if (this.loadingView == null) {
            this.loadingView = new LoadingView();
        }
        this.dialog.applyMinSize(false);
        this.dialog.setCancelable(cancelable);
        this.dialog.setContainerColor(0);
        this.dialog.setContentViewSized(this.loadingView.getView(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.dialog.show();
        this.loadingView.setTip(tip);
        // Returns the singleton so calls can be chained.
        return INSTANCE;
    }

    public void dismiss() {
        // Clears the callback before dismissing, so the dismiss listener finds none and nothing is
        // reported.
        dismissNotifying(false);
    }

    public void dismissNotifying(boolean notifying) {
        dismissWithListener(notifying ? this.callback : null);
    }

    /**
     * Swaps in the given callback, which the dismiss listener reports to with false when it fires.
     * A null argument silences the report. When no dialog is showing, nothing changes, not even
     * the stored callback.
     */
    public void dismissWithListener(Callback2 callback) {
        if (isShowing()) {
            this.callback = callback;
            this.loadingView.stopSpinning();
            this.dialog.dismiss();
            this.dialog = null;
        }
    }
}
