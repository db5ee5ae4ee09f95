/*
 * Fetches a notice from the server and shows it as a centered system alert window, then removes it
 * when the user closes it or when display stops being allowed. requestNotice starts a NoticeTask.
 * Its callback reads error_code and the notice title and content, then passes them to showNotice.
 * Attaching the view starts a one-second loop through NoticeHandler that rechecks
 * DeviceUtils.isDisplayAllowed and hides the notice once that check fails. The view, window
 * parameters and handler are built once in the constructor and shared by every method.
 */
package com.qihoo.gamecenter.sdk.support.notice;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.qihoo.gamecenter.sdk.login.task.BaseTaskTermination;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.notice.task.NoticeTask;
import com.qihoo.gamecenter.sdk.support.notice.view.NoticeView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Shows notice popups in a window and removes them again.
 */
public class NoticeManager {
	private static final String TAG = "NoticeManager";
	private static NoticeManager instance = null;
	private Context appContext;
	private Handler handler;
	private NoticeView noticeView;
	private LayoutParams layoutParams;
	private WindowManager windowManager;
	private static final int MSG_CHECK_NOTICE = 100;
	private static final int CHECK_DELAY_MS = 1000;

	private NoticeManager(Context context) {
		this.appContext = context;
		// The handler is bound to the constructing thread's looper, so the delayed visibility
		// checks run on that thread.
		this.handler = new NoticeHandler(this);
		// initWindow needs appContext already set, since it gets the window service and builds the
		// view from it.
		initWindow();
	}

	/**
	 * 通知弹窗是否允许展示
	 */
	private void checkNoticeVisibility() {
		// Runs every CHECK_DELAY_MS while the notice is attached. A failed check removes the view
		// and stops the loop; a passing one schedules the next check, so the checks form one chain
		// rather than piling up.
		if (!DeviceUtils.isDisplayAllowed(appContext)) {
			hideNotice();
		} else {
			handler.sendEmptyMessageDelayed(MSG_CHECK_NOTICE, CHECK_DELAY_MS);
		}
	}

	private void initWindow() {
		windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		// A system alert window sits above other applications and needs the overlay permission.
		// Width and height keep the LayoutParams defaults of MATCH_PARENT.
		layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.format = PixelFormat.TRANSPARENT;
		noticeView = new NoticeView(appContext);
		noticeView.setNoticeGravity(Gravity.LEFT | Gravity.TOP);
		noticeView.setNoticeClosedListener(new NoticeView.CloseListener() {
			@Override public void onClose() {
				// Closing from the view takes the same path as a failed visibility check, so the
				// polling loop stops too.
				hideNotice();
			}
		});
	}

	private void hideNotice() {
		// 判断是否显示,做一个校验
		if (noticeView != null) {
			// removeView throws for a view that is not attached, so the parent check lets
			// hideNotice run more than once.
			if (noticeView.getParent() != null) {
				windowManager.removeView(noticeView);
			}
		}
		// Clearing the pending check keeps the loop from firing after the view is gone.
		if (handler.hasMessages(MSG_CHECK_NOTICE)) {
			handler.removeMessages(MSG_CHECK_NOTICE);
		}
	}

	private void showNotice(String title, String content) {
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
			if (DeviceUtils.isDisplayAllowed(appContext)) {
				// Content is refreshed even when the view is already attached, so a second notice
				// replaces the first instead of opening another window.
				noticeView.showWithButton(title, content);
				// Only the first attach starts the polling loop; a notice that is already showing
				// keeps its existing chain.
				if (noticeView.getParent() == null) {
					windowManager.addView(noticeView, layoutParams);
					handler.sendEmptyMessageDelayed(MSG_CHECK_NOTICE, CHECK_DELAY_MS);
				}
			}
		}
	}

	public static NoticeManager getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is kept; later calls return the same instance
			// whatever context they pass.
			instance = new NoticeManager(context);
		}
		return instance;
	}

	/**
	 * 请求通知, 服务器返回标题和内容时弹出通知
	 * @param userId 用户ID
	 */
	public void requestNotice(String userId) {
		Intent intent = new Intent();
		// type_id is always "1" here. The user id is added only when non-empty, otherwise
		// NoticeTask reads null for it.
		intent.putExtra(NoticeTask.EXTRA_TYPE_ID, "1");
		if (!TextUtils.isEmpty(userId)) {
			intent.putExtra(NoticeTask.EXTRA_USER_ID, userId);
		}
		NoticeTask noticeTask = new NoticeTask(appContext, intent);
		noticeTask.startTask(new BaseTaskTermination() {
			@Override
			public void onTerminated(String s, final Context context) {
				super.onTerminated(s, context);
				SdkLogger.logDebug(TAG, " --> NoticeTask.callBack(Context ctx) -- > result = ", s);
				JSONObject remoteContent = getResponseContent();
				if (null != remoteContent) {
					// optInt returns 0 when error_code is absent, so a response without it counts
					// as success. A notice with an empty title or content is then dropped inside
					// showNotice.
					if (remoteContent.optInt("error_code") == 0) {
						JSONObject noticeObject = remoteContent.optJSONObject("notice");
						if (null != noticeObject) {
							String title = noticeObject.optString("title");
							String content = noticeObject.optString("content");
							NoticeManager.this.showNotice(title, content);
						}
					}
				}
			}
		});
	}

	/**
	 * Static, so it holds no implicit reference to the manager; messages reach the manager only
	 * through the weak reference.
	 */
	private static class NoticeHandler extends Handler {
		// 获取NoticeManager的实例
		private WeakReference<NoticeManager> managerRef;

		public NoticeHandler(NoticeManager notice) {
			managerRef = new WeakReference<>(notice);
		}

		@Override
		public void handleMessage(Message msg) {
			NoticeManager manager = managerRef.get();
			if (manager == null) {
				return;
			}
			switch (msg.what) {
				case MSG_CHECK_NOTICE:
					manager.checkNoticeVisibility();
					break;
			}
		}
	}
}
