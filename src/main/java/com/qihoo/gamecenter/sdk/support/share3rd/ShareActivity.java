/*
 * Drives one share request inside a host activity container. run wires up the activity, a
 * ShareController and a ShareView panel, then registers ShareControl so that container lifecycle
 * events reach this code. When the container is created, one of two paths follows: a preset
 * share_type starts at once with the panel hidden, or, for share_default, the panel waits for the
 * user to pick a target through the ShareCallback methods. Both paths go through startShare, which
 * validates the intent extras, picks an app id and hands off to the controller. Each outcome ends
 * in finishWithResult, which closes the panel, builds a JSON result, passes it to the container
 * callback and finishes the activity.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.share3rd.sharelogin.ShareController;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import org.json.JSONObject;

public class ShareActivity
		implements LoginDasReporter.IntentRunner, ShareView.ShareCallback
{
	/**
	 * These are the result codes written as errno in the JSON. The literal -2, -1 and 1 passed to
	 * finishWithResult in this class are the same values.
	 */
	public static final int RESULT_CANCEL = -2;
	public static final int RESULT_ERROR = -1;
	public static final int RESULT_OK = 1;

	private Activity activity;
	private Intent intent;
	private ShareView shareView = null;
	private ShareController controller;
	/**
	 * Set by onDestroyControl. Once it is true, the panel callbacks ignore taps, so no share
	 * starts on a torn-down activity.
	 */
	private boolean destroyed = false;

	@Override
	public void run(ActivityContainer container, Intent intent)
	{
		this.intent = intent;
		this.activity = (Activity) container;
		// Reads the orientation flag with a default of true. getExtras() must not be null here, so
		// the caller's intent needs at least one extra.
		SupportUtils.setOrientation(intent.getExtras().getBoolean("screen_orientation", true), this.activity);
		// Window features have to be requested before content is set, and onCreateControl sets the
		// content later.
		this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.activity.requestWindowFeature(Window.FEATURE_PROGRESS);
		this.controller = new ShareController(this.activity);
		this.shareView = new ShareView(this.activity, this.intent, this.controller, this);
		// Registers the lifecycle hooks in ShareControl. If the container is not an
		// ActivityCallback, the cast fails, the error is swallowed, and no lifecycle events are
		// forwarded.
		try {
			((ActivityCallback) container).setActivityControl(new ShareControl(container));
		} catch (Throwable ignored) {
			// the container may not accept an activity control
		}
	}

	@Override
	public void onCopyLink()
	{
		if ((destroyed) || (activity.isFinishing()))
			return;

		// Writes the chosen target into the shared intent. startShare reads it back, and so does
		// the controller, which receives this same intent in onCreateControl.
		intent.putExtra("share_type", "share2_clip_board");
		startShare();
	}

	@Override
	public void onQqFriendsShare()
	{
		if ((destroyed) || (activity.isFinishing()))
			return;

		intent.putExtra("share_type", "share2_qq_friends");
		startShare();
	}

	@Override
	public void onQqSpaceShare()
	{
		if ((destroyed) || (activity.isFinishing()))
			return;

		intent.putExtra("share_type", "share2_qq_qzone");
		startShare();
	}

	@Override
	public void onWeixinFriendsShare()
	{
		if ((destroyed) || (activity.isFinishing()))
			return;

		intent.putExtra("share_type", "share2_wx_friends");
		startShare();
	}

	@Override
	public void onWeixinTimelineShare()
	{
		if ((destroyed) || (activity.isFinishing()))
			return;

		intent.putExtra("share_type", "share2_wx_timeline");
		startShare();
	}

	@Override
	public void onBackgroundClick()
	{
		// A tap outside the panel counts as a cancel (-2).
		finishWithResult(-2, "");
	}

	private void startShare()
	{
		if (!checkParams(intent)) {
			return;
		}

		String appId = null;
		String shareType = this.intent.getStringExtra("share_type");

		// Each target family takes its app id from a different source. The clipboard uses a fixed
		// non-empty string, so it always passes the emptiness check. An unknown share_type leaves
		// appId null and ends with an error.
		if (("share2_wx_friends".equals(shareType)) || ("share2_wx_timeline".equals(shareType)))
		{
			appId = SupportUtils.getWeixinAppId(activity);
		}
		else if (("share2_qq_friends".equals(shareType)) || ("share2_qq_qzone".equals(shareType)))
		{
			appId = DeviceUtils.getAppId(activity);
		}
		else if ("share2_clip_board".equals(shareType))
		{
			appId = "sdk_key";
		}

		if (TextUtils.isEmpty(appId))
		{
			finishWithResult(-1, "xml中的appid或者appkey不存在");
			return;
		}
		this.shareView.showLoading("正在处理中...");
		// The loading indicator stays up until the controller reports back. Codes 2, 3 and 1 map
		// to cancel, error and success. Any other code only hides the loading indicator and leaves
		// the activity open.
		this.controller.startShare(appId, new BaseSharer.Callback2()
		{
			@Override
			public void onResult(int result_code, String errno, String result_message) {
				shareView.hideLoading();

				if (result_code == 2)
					ShareActivity.this.finishWithResult(-2, "");
				else if (result_code == 3)
					ShareActivity.this.finishWithResult(-1, result_message);
				else if (result_code == 1)
					ShareActivity.this.finishWithResult(1, "");
			}
		});
	}

	/**
	 * When a panel exists, delivery waits for its close listener, but the controller's onDestroy
	 * runs right away, before that listener fires. Without a panel, the result is delivered
	 * synchronously.
	 */
	private void finishWithResult(final int code, final String errorMsg)
	{
		if (this.shareView == null) {
			deliverResult(buildResultJson(code, errorMsg));
		} else {
			this.shareView.close(new ShareView.CloseListener()
			{
				@Override
				public void onClosed() {
					ShareActivity.this.deliverResult(ShareActivity.this.buildResultJson(code, errorMsg));
				}
			});
		}
		if (this.controller != null)
			this.controller.onDestroy();
	}

	private void deliverResult(String result)
	{
		((ActivityCallback) this.activity).execCallback(result);
		// The callback runs before finish, so the host receives the result while the activity is
		// still alive.
		this.activity.finish();
	}

	private String buildResultJson(int errno, String errmsg)
	{
		// Reports the code to the controller as a string before the JSON is built; for example,
		// code -2 becomes "-2".
		this.controller.reportShareResult(errno+"", errmsg);

		try
		{
			JSONObject json = new JSONObject();
			json.put("errno", errno);
			json.put("share_way", this.controller.getShareType());

			// For example, a successful clipboard share yields
			// {"errno":1,"share_way":"share2_clip_board","errmsg":"ok"} and shows a toast. Codes
			// other than 1, -2 and -1 get no errmsg field.
			if (errno == RESULT_OK){
				json.put("errmsg", "ok");
				if(this.controller.getShareType().equals("share2_clip_board"))
					ToastHelper.showShortToast(activity,"复制成功");

			}
			else if (errno == RESULT_CANCEL){
				json.put("errmsg", "cancel");
				if(this.controller.getShareType().equals("share2_clip_board"))
					ToastHelper.showShortToast(activity,"复制取消");
			}
			else if (errno == RESULT_ERROR) {
				json.put("errmsg", errmsg);
			}

			return json.toString();
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
		// Reached only when building the JSON throws, in which case the callback receives null.
		return null;
	}

	private boolean checkParams(Intent data)
	{
		String share_method = this.intent.getStringExtra("share_method");
		String share_pic = this.intent.getStringExtra("share_pic");
		String share_url = this.intent.getStringExtra("share_url");
		String share_title = this.intent.getStringExtra("share_title");
		String share_desc = this.intent.getStringExtra("share_desc");
		String share_icon = this.intent.getStringExtra("share_icon");

		// URL shares need a title, description, icon and URL. Both image methods need only
		// share_pic, and any other or missing share_method passes unchecked. Each failure has
		// already finished the activity with -1, so the caller only has to return.
		if ("share_type_url".equals(share_method))
		{
			if ((TextUtils.isEmpty(share_title)) || (TextUtils.isEmpty(share_desc)) || (TextUtils.isEmpty(share_icon)) || (TextUtils.isEmpty(share_url)))
			{
				finishWithResult(-1, "分享的信息不能为空");

				return false;
			}
		}
		else if ("share_type_img".equals(share_method))
		{
			if (TextUtils.isEmpty(share_pic))
			{
				finishWithResult(-1, "分享的信息不能为空");

				return false;
			}
		}
		else if ("share_type_local_img".equals(share_method))
		{
			if (TextUtils.isEmpty(share_pic))
			{
				finishWithResult(-1, "分享的信息不能为空");

				return false;
			}
		}
		return true;
	}

	private class ShareControl extends BaseActivityControl
	{
		public ShareControl(ActivityContainer activityContainer)
		{
			super(activityContainer);
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResultControl(requestCode, resultCode, data);

			ShareActivity.this. controller.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void onBackPressedControl()
		{
			// A back press closes the panel first. If a share is still loading when the close
			// completes, nothing is delivered and the activity stays open with the panel closed.
			ShareActivity.this.shareView.close(new ShareView.CloseListener() {
				@Override
				public void onClosed() {
					if (ShareActivity.this.shareView.isLoadingShow()) {
						return;
					}
					ShareActivity.this.finishWithResult(-2, "");
				}
			});
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState)
		{
			super.onCreateControl(savedInstanceState);
			// Without a background picture extra, the window background is cleared.
			if (!ShareActivity.this.intent.hasExtra("ui_background_pictrue"))
				ShareActivity.this.activity.getWindow().setBackgroundDrawable(null);

			ShareActivity.this.activity.setContentView(ShareActivity.this.shareView);

			ShareActivity.this.controller.setIntent(ShareActivity.this.intent);
			ShareActivity.this.controller.shareStarted = true;
			// A preset share_type other than share_default starts sharing right away with the
			// panel invisible. Otherwise the panel stays visible and the flag extra is stored in
			// the shared intent.
			if(!"share_default".equals(ShareActivity.this.intent.getStringExtra("share_type")))
			{
				ShareActivity.this.shareView.setVisibility(View.INVISIBLE);
				ShareActivity.this.startShare();
			}
			else
			{
				ShareActivity.this.intent.putExtra("share_type_defalut","1");
			}


		}

		@Override
		public void onDestroyControl()
		{
			super.onDestroyControl();

			ShareActivity.this.destroyed = true;
		}

		@Override
		public void onNewIntentControl(Intent intent)
		{
			super.onNewIntentControl(intent);
		}

		@Override
		public void onPauseControl()
		{
			super.onPauseControl();
		}

		@Override
		public void onResumeControl()
		{
			super.onResumeControl();

			// Forwards each resume to the controller together with the activity.
			ShareActivity.this.controller.onResume(ShareActivity.this.activity);
		}
	}
}
