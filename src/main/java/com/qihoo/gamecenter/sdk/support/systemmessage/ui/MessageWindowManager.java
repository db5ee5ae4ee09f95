/*
 * Shows a message as a bar across the top of the screen, added through WindowManager, and hides it
 * automatically after six seconds. A single MessageFloatWindow is created on the first show and
 * reused. Showing a new message hides the current one first, which reports the old message to
 * PopupCallback. Clicking the bar hides it and starts the container activity to expand that
 * message. The Handler binds to the looper of the thread that builds this object, so the auto-hide
 * runs there.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.message.SystemMessage;

/**
 * 游戏内消息窗口管理器
 */
public class MessageWindowManager {

	private static final String TAG = "MessageWindowManager";

	// message bar config
	/** 消息条自动消失时间，6s */
	private static final int AUTO_HIDE_DELAY_MS = 6 * 1000;
	/** 消息条高度 */
	private static final float FLOAT_HEIGHT_DP = 50.0f;

	// window manager
	private WindowManager windowManager = null;
	/**
	 * Created with the context of the first show call and kept for every later message.
	 */
	private MessageFloatWindow floatWindow = null;

	// status
	private boolean showing = false;
	private PopupCallback callback;
	private Handler handler = new Handler();

	/**
	 * 消息条消失回调接口
	 */
	public interface PopupCallback {

		public void onPopupDismissed(SystemMessage msg);
	}

	public MessageWindowManager() {
	}

	private void ensureWindowManager(Context context) {
		// The application context is used for the lookup, so the cached WindowManager does not
		// keep an activity alive.
		if (null == windowManager) {
			windowManager = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
		}
	}

	public void setPopupCallback(PopupCallback callback) {
		this.callback = callback;
	}

	// hide timeout runnable
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			// If the bar was already hidden by a click, this call does nothing, because hide
			// checks showing.
			hide();
		}
	};

	public void show(Context context, SystemMessage sysmsg) {

		// Hiding first avoids adding the same view twice and fires onPopupDismissed for the
		// replaced message.
		if (showing) {
			hide();
		}

		ensureWindowManager(context);

		// create float window
		if (null == floatWindow) {
			this.floatWindow = new MessageFloatWindow(context);
			floatWindow
					.setListener(new MessageFloatWindow.OnMessageClickListener() {
						@Override
						public void onMessageClick(Context ctx,
								SystemMessage msg) {
							hide();
							openExpandMessage(ctx, msg.id);
						}
					});
		}

		// remove all postdelay tasks.
		handler.removeCallbacks(hideRunnable);

		// set message to show
		floatWindow.setMsg(sysmsg);

		// show it
		WindowManager.LayoutParams lp = createLayoutParams(context);
		// Only the height is set. The default layout params leave the width at match parent, so
		// the bar spans the screen width.
		lp.height = DeviceUtils.dpToPx(context, FLOAT_HEIGHT_DP);
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		windowManager.addView(floatWindow, lp);
		showing = true;

		// post auto hide task.
		handler.postDelayed(hideRunnable, AUTO_HIDE_DELAY_MS);
	}

	public void hide() {
		if (showing) {
			try {
				// The exception is logged and swallowed, so showing is reset and the callback
				// still fires even if removal fails.
				windowManager.removeView(floatWindow);
			} catch (Exception ex) {
				SdkLogger.logError(TAG, ex.toString());
			}
			showing = false;
			if (null != callback) {
				callback.onPopupDismissed(floatWindow.getMsg());
			}
		}
	}

	/**
	 * 打开消息展开
	 * 
	 * @param msgId
	 */
	public void openExpandMessage(Context ctx, String msgId) {

		Intent intent = new Intent();
		intent.putExtra("function_code", 2059);
		intent.putExtra("sysmsg_list_expand_msg", msgId);
		intent.putExtra("is_in_sdk_call", true);
		intent.setClassName(ctx, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		ctx.startActivity(intent);
	}

	private WindowManager.LayoutParams createLayoutParams(Context ctx) {

		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		// The flags let touches outside the bar reach the windows behind it, and the bar never
		// takes key focus from the game.
		wlp.type = WindowManager.LayoutParams.TYPE_PHONE;
		wlp.format = PixelFormat.RGBA_8888;
		wlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		return wlp;
	}
}
