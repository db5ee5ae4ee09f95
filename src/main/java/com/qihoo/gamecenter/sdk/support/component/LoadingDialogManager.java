/*
 * Shows one modal loading dialog at a time through the single INSTANCE: a PayDialog wrapping a
 * reusable LoadingView that holds a rotating spinner and a tip text. showDialog first dismisses
 * any dialog still showing, then builds a fresh PayDialog, attaches the shared LoadingView and
 * only after show() sets the tip, which also starts the spinner. Cancel and dismiss callbacks are
 * forwarded to whichever ResultListener is stored when they fire. dismissAndNotify swaps that
 * stored listener just before dismissing, so the caller chooses who hears about the close.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.content.DialogInterface;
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

	private LoadingDialogManager.LoadingView loadingView;
	private PayDialog dialog;
	/**
	 * Read by both dialog callbacks at call time; dismiss() on a showing dialog replaces it with
	 * null, so setListener must be called again before later callbacks reach anyone.
	 */
	private LoadingDialogManager.ResultListener listener;

	public final boolean isShowing() {
		return ((this.dialog != null) && (this.dialog.isShowing()));
	}

	public LoadingDialogManager show(Context context, CharSequence msg) {
		return showDialog(context, msg, false);
	}

	public void setListener(LoadingDialogManager.ResultListener listener) {
		this.listener = listener;
	}

	public LoadingDialogManager showDialog(Context context,
			CharSequence msg, boolean cancelable) {
		// Closes any earlier dialog while keeping the current listener, so that listener receives
		// onResult(false) for the old dialog.
		dismissAndNotify(this.listener);

		this.dialog = new PayDialog(context);
		// 65281 is DialogHost.ORIENTATION_VERTICAL.
		this.dialog.initialize(65281);
		this.dialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Cancelling also dismisses the dialog, so a cancel reaches the listener both
					// as onResult(true) here and as onResult(false) from the dismiss callback.
					public void onCancel(DialogInterface dialog) {
						if (LoadingDialogManager.this.listener != null)
							LoadingDialogManager.this.listener
									.onResult(true);
					}
				});
		this.dialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(
							DialogInterface dialog) {
						if (LoadingDialogManager.this.listener != null)
							LoadingDialogManager.this.listener
									.onResult(false);
					}
				});
		// The LoadingView and its views outlive each dialog; getView detaches the container from
		// the previous dialog before it is reused.
		if (this.loadingView == null)
			this.loadingView = new LoadingDialogManager.LoadingView();
		this.dialog.setMinSizeEnabled(false);
		this.dialog.setCancelable(cancelable);
		this.dialog.setBackgroundColor(0);
		// Content wraps to the loading container, whose own minimum of 300 by 90 dp sets the
		// smallest size.
		this.dialog.setContentViewWithSize(this.loadingView
				.getView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.dialog.show();
		// Setting the tip also restarts the spinner animation on each call.
		this.loadingView.setTip(msg);
		// Returns the singleton so calls can be chained.
		return INSTANCE;
	}

	public void dismiss() {
		dismissWithCallback(false);
	}

	public void dismissWithCallback(boolean notify) {
		dismissAndNotify(notify ? this.listener : null);
	}

	/**
	 * Does nothing when no dialog is showing, and then the stored listener is left unchanged;
	 * otherwise the given listener, possibly null, replaces it before dismiss so the dismiss
	 * callback reports to it.
	 */
	public void dismissAndNotify(ResultListener listener) {
		if (isShowing()) {
			this.listener = listener;
			this.loadingView.stopSpinner();
			this.dialog.dismiss();
			// Clearing the reference makes isShowing false until the next showDialog.
			this.dialog = null;
		}
	}

	public static abstract interface ResultListener {
		public abstract void onResult(boolean cancel);
	}

	private class LoadingView {
		private LinearLayout container;
		private TextView tipText;
		private ImageView spinner;
		private ResourceLoader resLoader;

		private void buildLayout(Context context) {
			this.container = new LinearLayout(context);
			this.resLoader = ResourceLoader.getInstance(context);
			this.container.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			this.container.setGravity(Gravity.CENTER);
			this.container.setMinimumWidth(DeviceUtils
					.dpToPx(context, 300.0F));
			this.container.setMinimumHeight(DeviceUtils.dpToPx(context, 90.0F));

			this.resLoader.setViewBackground(this.container, -1073741548);

			FrameLayout layout = new FrameLayout(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DeviceUtils.dpToPx(context, 25.0F), DeviceUtils
							.dpToPx(context, 25.0F));
			params.rightMargin = DeviceUtils.dpToPx(context, 8.0F);
			layout.setLayoutParams(params);

			ImageView backdrop = new ImageView(context);
			backdrop.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			backdrop.setScaleType(ImageView.ScaleType.FIT_XY);
			ResourceLoader.getInstance(context).setImageResource(backdrop, 1073742094);
			layout.addView(backdrop);

			FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			this.spinner = new ImageView(context);
			this.spinner.setLayoutParams(lParams);
			layout.addView(spinner);

			// When isDudai() is true the whole spinner frame is GONE and only the tip text is
			// shown.
			if (QhSdkToggle.getInstance().isDudai()) {
				layout.setVisibility(View.GONE);
			} else {
				layout.setVisibility(View.VISIBLE);
			}

			this.container.addView(layout);
			this.tipText = new TextView(context);
			this.tipText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			this.tipText.setTextColor(-16777216);
			this.tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					DeviceUtils.spToPx(context, 13.3F));
			this.container.addView(this.tipText);
		}

		/**
		 * A View can have only one parent, so a reused container is first removed from the old
		 * dialog's layout; the context passed in is used only on the first build.
		 */
		public View getView(Context context) {
			if (this.container == null)
				buildLayout(context);
			else {
				ViewParent parent = this.container.getParent();
				if ((parent instanceof ViewGroup))
					((ViewGroup) parent).removeView(this.container);
			}
			return this.container;
		}

		/**
		 * Rotates the target one full turn around its centre every 1000 ms at constant speed,
		 * repeating without end until stopSpinner clears it.
		 */
		private void startSpinner(ImageView target) {
			this.resLoader.setViewBackground(target, 1073742092);
			RotateAnimation spinner = new RotateAnimation(0.0F, 360.0F,
					Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, 0.5F);
			spinner.setRepeatCount(Animation.INFINITE);
			spinner.setDuration(1000L);
			spinner.setInterpolator(new LinearInterpolator());
			target.setAnimation(spinner);
		}

		public void setTip(CharSequence tip) {
			if (this.tipText != null)
				this.tipText.setText(tip);
			if (this.spinner != null)
				startSpinner(this.spinner);
		}

		/**
		 * Returns early if the layout was never built; otherwise the animation is reset and
		 * removed so the spinner stops turning.
		 */
		public void stopSpinner() {
			if (this.spinner == null)
				return;
			if (this.spinner.getAnimation() != null)
				this.spinner.getAnimation().reset();
			this.spinner.clearAnimation();
		}
	}
}
