/*
 * Shows the notice strip as a panel window over an activity and removes it again. One shared
 * instance holds the WindowManager and the current HorseLampFloatUi. show first tears down any
 * strip still shown, fetches a WindowManager from the given context, builds a new strip and adds
 * it. hideMessage and removeFloatView take the strip off and clear both fields, so the next show
 * starts fresh. Clicks on the strip hide it and are then passed to the HorseLampCallback set by
 * setCallback.
 */
package com.qihoo.gamecenter.sdk.support.horselamp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.IndividualHorselampManager;

public class HorseLampWindowManager {

	public interface HorseLampCallback {
		void onNoticeClick();

		void onCloseClick();
	}

	/**
	 * Window height in dp, which replaces the WRAP_CONTENT height set by createLayoutParams.
	 */
	private static final float LAMP_HEIGHT_DP = 43.0f;
	private static final String TAG = "HorseLampWindowManager";
	private static HorseLampWindowManager instance;
	private WindowManager windowManager = null;
	private HorseLampFloatUi floatUi = null;
	private Handler handler = new Handler();

	/**
	 * Reads the static activity field, which getInstance sets just before it constructs the
	 * instance, so construction must go through getInstance.
	 */
	private HorseLampWindowManager() {
		initWindowManager(activity);
	}

	public void removeFloatView() {
		try {
			if (floatUi != null && windowManager != null) {
				windowManager.removeView(floatUi);
				floatUi = null;
				windowManager = null;
			}
		} catch (Exception e) {
			SdkLogger.logError(TAG, e);
		} catch (Throwable e) {
			SdkLogger.logError(TAG, e);
		}
	}

	protected static Activity activity;;

	private HorseLampCallback callback;

	/**
	 * Each call overwrites the stored activity, even when the instance already exists. Only the
	 * activity from the first call reaches the constructor.
	 */
	public static HorseLampWindowManager getInstance(Activity activityT) {
		activity = activityT;
		if (instance == null) {
			instance = new HorseLampWindowManager();
		}
		return instance;
	}

	public void setCallback(HorseLampCallback callback) {
		this.callback = callback;
	}

	private Runnable hideTask = new Runnable() {

		@Override
		public void run() {
			 hideMessage();
		}
	};

	/**
	 * 显示跑马灯浮窗
	 * 
	 * @param context
	 * @param from
	 * @param horseLampConfig2
	 */
	public void show(Context context, final String from,
			String horseLampConfig2, String text, boolean isSpecialLamp) {
		final String horseLampConfig = horseLampConfig2;
		// Hiding first means a second show replaces the strip instead of adding another view.
		// Because hideMessage also nulls windowManager, initWindowManager fetches it again from
		// this context.
		hideMessage();
		initWindowManager(context);
		if (floatUi == null) {
			floatUi = new HorseLampFloatUi(context, horseLampConfig, text, isSpecialLamp);
			floatUi.setViewOnclikListen(new HorseLampFloatUi.FloatUiListener() {
				@Override
				public void onCloseClick() {
					hideMessage();
					// callback must be set through setCallback before any click reaches here.
					callback.onCloseClick();
				}

				@Override
				public void onNoticeClick() {
					hideMessage();
					callback.onNoticeClick();
				}
			});
	
		}

		handler.removeCallbacks(hideTask);

		WindowManager.LayoutParams msgWindowParam = createLayoutParams(context);
		msgWindowParam.height = DeviceUtils.dpToPx(context,LAMP_HEIGHT_DP);
		msgWindowParam.gravity = Gravity.TOP | Gravity.LEFT;
		// With x = 20 dp and width = screen width minus 40 dp, the strip is centered. For example,
		// at density 3 on a 1080 px wide screen, 20 dp = 60 px, so width = 1080 − 120 = 960 px and
		// x = 60.
		msgWindowParam.x = DeviceUtils.dpToPx(context,20);
		// from must not be null. A "lamp" strip sits 30 dp from the top and also reports the show
		// to IndividualHorselampManager; all other strips sit 80 dp down.
		if (from.equals("lamp")) {
			IndividualHorselampManager.getInstance().onHorselampShow();
			msgWindowParam.y =DeviceUtils.dpToPx(context,30);
		} else {
			// 一般的通告位置
			msgWindowParam.y = DeviceUtils.dpToPx(context,80);
		}

		try {
			// The view is only added once the activity's decor view has a window token. Otherwise
			// a toast is shown and nothing is added.
			if (null != context && context instanceof Activity
					&& ((Activity) context).getWindow().getDecorView()
							.getWindowToken() != null) {
				windowManager.addView(floatUi, msgWindowParam);
			} else {
				ToastHelper.showShortToast(context, "由于activity初始化未完成，导致浮窗无法显示");
			}

		} catch (Throwable e) {
			SdkLogger.logError(TAG, e);
		}
	}
	private void initWindowManager(Context context) {
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
	}
	/**
	 * 隐藏消息弹窗
	 */
	public void hideMessage() {

		// Returns without clearing floatUi when no WindowManager is held.
		if (windowManager == null) {
			return;
		}
		try {
			// getParent is non-null only while the strip is attached, so a strip that was never
			// added is dropped without a removeView call.
			if (null != floatUi && null != floatUi.getParent()) {
				SdkLogger.logError(TAG, "do remove at  hideMessage(). ");
				windowManager.removeView(floatUi);
			}
			floatUi = null;
			windowManager = null;
		} catch (Exception ex) {
			SdkLogger.logError(TAG, ex.toString());
		}
	}
	/**
	 * 创建浮窗LayoutParams
	 * 
	 * @param context
	 * @return
	 */
	private WindowManager.LayoutParams createLayoutParams(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		w -= (DeviceUtils.dpToPx(context,20) * 2);
		// Not-focusable keeps key input with the activity. Not-touch-modal passes touches outside
		// the strip to the windows behind it. No-limits lets the window reach past the screen
		// edges.
		WindowManager.LayoutParams msgWindowParam = new WindowManager.LayoutParams(w,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
				 WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSPARENT);
		msgWindowParam.format = PixelFormat.RGBA_8888;
		return msgWindowParam;
	}



}
