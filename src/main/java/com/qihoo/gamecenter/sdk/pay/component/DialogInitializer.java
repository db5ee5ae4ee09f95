/*
 * Builds a payment password input view and shows it inside a PayDialog, reporting how the dialog
 * ends to a ViewActionListener. Subclasses supply the content view, the pay button listener and a
 * hook run after the views are built. initialize must run before showDialog, detachInputView or
 * dismissAfterDelay. The action code recorded by dismissWithAction is shared state that the cancel
 * and dismiss listeners read, so the code set just before dialog.dismiss is the one payListener
 * receives. The cancelable and touch-outside flags are stored so they apply to a dialog created
 * later, and are also pushed to one that already exists.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;

public abstract class DialogInitializer implements PayViewInitializer {
	protected Intent intent;
	protected Activity activity;
	protected int dialogStyle;
	
	protected ResourceLoader resLoader;
	private ImageView topIcon;

	private ImageView serviceIcon; // 在线客服图标



	private LinearLayout rootLayout;
	private View titleView;

	private PayPwdInputorView inputView; // 密码输入框布局

	/**
	 * Sent to payListener by the cancel and dismiss listeners; starts at 65285 and is overwritten
	 * by every dismissWithAction call.
	 */
	private int payActionCode;
	private boolean cancelable; // 是否可以点击实体返回键取消
	private boolean cancelOnTouchOutside; // 是否能点击空白处取消
	private boolean confirmed; // 是否确认
	/**
	 * One-shot switch: dismissWithCallback(false) clears it to suppress a single dismiss callback,
	 * and the dismiss listener sets it back to true.
	 */
	private boolean dismissCallbackEnabled = true;

	protected ViewActionListener payListener;
	
	/**
	 * Null until showDialog; each showDialog dismisses the previous instance and replaces it with
	 * a new PayDialog.
	 */
	private PayDialog dialog;
	
	public DialogInitializer(Activity activity, Intent intent) {
		
		resLoader = ResourceLoader.getInstance(activity);
		this.intent = intent;
		this.activity = activity;
		// 默认的关闭动作码
		payActionCode = 65285;
		confirmed = false;
		cancelable = false;
		cancelOnTouchOutside = false;
	}
	

	
	
	
	
	protected abstract View createContentView(int dialogStyle);

	protected abstract OnClickListener getPayBtnListener();

	protected abstract void onViewsCreated();

	public void setServiceIconVisible(boolean visible) {
		if (serviceIcon != null) {
			serviceIcon.setVisibility(visible ? View.VISIBLE
					: View.GONE);
		}
	}

	/**
	 * Like the other inputView setters here, this does nothing before initialize has created
	 * inputView.
	 */
	protected void refreshContent(boolean shouldRefresh) {
		if (inputView == null) {
			return;
		}
		inputView.refreshContent(shouldRefresh);
	}

	public void setInputVisible(boolean enable) {
		if (inputView == null) {
			return;
		}
		if (enable) {
			inputView.setVisibility(View.VISIBLE);
			inputView.clearKeyBorad();
		} else {

			inputView.setVisibility(View.GONE);
		}
	}

	public void setPwdEnable(boolean enable) {
		if (inputView != null) {
			inputView.setPwdEnable(enable);
		}
	}

	public final void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public void setTitleEnable(boolean enable) {
		if (inputView != null) {
			inputView.setTitleEnable(enable);
		}

		if (titleView != null) {
			titleView.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}

	protected void setBtnTip(String tip) {
		if (inputView == null) {
			return;
		}
		inputView.setBtnTip(tip);
	}

    /**
     * A cancel reports the current payActionCode through the two-argument doAction, without the
     * confirmed flag.
     */
    private OnCancelListener cancelListener = new OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dia) {
			if (payListener != null) {
				payListener.doAction(payActionCode, inputView);
			}
		}
	};
	private OnDismissListener dismissListener = new OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dia) {
			if (dismissCallbackEnabled) {
				if (payListener != null) {
					payListener.doAction(payActionCode, inputView,
							confirmed);
				}
			}
			// Reset after every dismiss, so suppression from dismissWithCallback(false) covers one
			// dismissal only.
			dismissCallbackEnabled = true;
		}
	};
	/**
	 * onKey fires for both key down and key up, so dismissDialog runs twice on one back press; the
	 * second call finds nothing showing and returns false.
	 */
	private OnKeyListener keyListener = new OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			SdkLogger.logDebug("APayFloat", "mKeyListener");
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				// 退出窗口
				DialogInitializer.this.dismissDialog();
			}
			// Returning false leaves the event unconsumed, so the dialog's normal key handling
			// still runs.
			return false;
		}
	};

	/**
	 * 初始化UI
	 * @param dialogStyle 设置FloatPayView的初始样式
	 */
	@Override
	public void initialize(int dialogStyle) {

		// Every call builds a fresh input view and replaces any earlier one.
		inputView = new PayPwdInputorView(activity, dialogStyle);
		FrameLayout layer1 = new FrameLayout(activity);
	
		View contentView = createContentView(dialogStyle);
		// 10dp of padding on every side of the outer frame, converted to pixels for this device.
		int padding = DeviceUtils.dpToPx(activity, 10);
		layer1.setPadding(padding, padding, padding, padding);
		// 整体布局
		if (contentView == null) {
			throw new IllegalArgumentException(
					"@APayFloat: Float's content can't be null.");
		}
		FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mainParams.gravity = Gravity.CENTER;
		
		LinearLayout containerLayout = new LinearLayout(activity);
		containerLayout.setOrientation(LinearLayout.VERTICAL);
		// Adds 2px to the container's existing top padding.
		containerLayout.setPadding(containerLayout.getPaddingLeft(), 
				containerLayout.getPaddingTop() + 2, 
				containerLayout.getPaddingRight(), 
				containerLayout.getPaddingBottom());
		layer1.addView(containerLayout, mainParams);
		containerLayout.addView(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The listener reaches inputView before buildContent and createAllUI, and onViewsCreated
		// runs only after both.
		OnClickListener payBtnListener = getPayBtnListener();
		inputView.setPayBtnListener(payBtnListener);
		inputView.buildContent(layer1);
		inputView.createAllUI();
		onViewsCreated();
		FrameLayout.LayoutParams topIconParams = new FrameLayout.LayoutParams(DeviceUtils.dpToPx(activity, 32),
				DeviceUtils.dpToPx(activity, 32));
		topIconParams.gravity = Gravity.TOP | Gravity.RIGHT;
	}
	
	/**
	 * 关闭对话框，并把输入框从其父容器中分离，使输入框能直接应用于各种容器中。
	 * @return 可加载至任何容器中的输入框
	 */
	public View detachInputView() {
		// The dismiss runs and records the default code even when the initialize check below then
		// throws.
		dismissDialog();
		if (inputView == null) {
			throw new IllegalArgumentException("@APayFloat: initialize must be called before!");
		}
		// A view can have only one parent, so it is removed from its current one before the caller
		// adds it elsewhere.
		ViewParent parent = inputView.getParent();
		if(parent instanceof ViewGroup) {
			((ViewGroup)parent).removeView(inputView);
		}
		return inputView;
	}

	/**
	 * 以默认动作码关闭对话框。
	 * @return 若对话框正在显示并被关闭，则返回 true，否则返回 false.
	 */
	public final boolean dismissDialog() {
		// Same default code that the constructor and dismissAfterDelay use.
		return dismissWithAction(65285);
	}






	/**
	 * Stored for the dialog callbacks and forwarded to inputView when it already exists.
	 */
	public void setPayAction(ViewActionListener listener) {
		payListener = listener;
		if (inputView != null){
			inputView.setPayAction(listener);
		}

	}

	/**
	 * Stored for the next showDialog and applied at once to a dialog that already exists.
	 */
	public final void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
		this.cancelOnTouchOutside = cancelOnTouchOutside;
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		}
	}

	public void hideKeyboard() {
		if (inputView != null) {
			inputView.getKeyboardView().setVisibility(View.GONE);
		}
	}

	public void refreshCsMessage(Activity activity, Intent netIntent) {
		if (inputView != null) {
			inputView.refreshCSMessage(activity, netIntent);
		}
	}
	/**
	 * 记录动作码并关闭对话框
	 * @param action
	 * @return 若对话框正在显示并被关闭，则返回 true，否则返回 false.
	 */
	public final boolean dismissWithAction(int action) {
		// Recorded even when nothing is showing, so a later cancel or dismiss reports it until it
		// is overwritten.
		payActionCode = action;
		if (dialog != null && dialog.isShowing()) {
			// dismiss triggers dismissListener, which reports this code together with confirmed.
			dialog.dismiss();
			return true;
		}
		return false;
	}

	/**
	 * An open dialog is dismissed first, reporting the default code, and inputView then moves from
	 * its old parent into a new dialog sized width by height.
	 */
	public void showDialog(int width, int height) {
		dismissDialog();
		if (inputView == null) {
			throw new IllegalArgumentException("@APayFloat: initialize must be called before!");
		}
		ViewParent parent = inputView.getParent();
		if(parent instanceof ViewGroup) {
			((ViewGroup)parent).removeView(inputView);
		}
		dialog = new PayDialog(activity);
		dialog.initialize(dialogStyle);
		dialog.applyMinSize(false);
        inputView.setBackGroundColor(Color.TRANSPARENT);
        dialog.setBackgroundRes(-1073741636);
    	dialog.setContentViewSized(inputView, width, height);
		// Listeners and stored flags are applied again because the dialog object is recreated on
		// every show.
		dialog.setOnCancelListener(cancelListener);
		dialog.setOnDismissListener(dismissListener);
		dialog.setOnKeyListener(keyListener);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		dialog.show();
	}

	public final void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		if (dialog != null) {
			dialog.setCancelable(cancelable);
		}
	}

	public void dismissAfterDelay(long delayed) {
		// Posted on inputView, so initialize must have run; when it fires, nothing happens unless
		// the dialog is still showing.
		inputView.postDelayed(new Runnable() {
			public void run() {
				dismissWithAction(65285);
			}
		}, delayed);
	}

	/**
	 * 关闭对话框并隐藏输入框
	 * @param callback 是否触发关闭回调
	 */
	public final void dismissWithCallback(boolean callback) {
		// With false, the next dismiss skips payListener and then re-enables callbacks; if no
		// dialog is showing, the flag stays false until some later dismissal.
		dismissCallbackEnabled = callback;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The input is hidden whether or not a dialog was showing.
		setInputVisible(false);
	}
}
