/*
 * Runs inside an SDK activity to resolve a game-union plugin url. run stores the activity, intent
 * and url, sets window features and orientation, and installs a control whose onCreateControl
 * builds the view. setupView shows a progress overlay, then either finishes at once for an empty
 * url or calls fetchParams. fetchParams queries the parameter service on a worker thread and posts
 * the content.data.list array back to the UI thread. onParamsFetched hands url and list to
 * GameUnionHelper.callGameUnionPlugin and finishes the activity, so run must happen before
 * onCreateControl reads the fields.
 */
package com.qihoo.gamecenter.sdk.support.gameunion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.config.HttpAgentImpl;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class GameUnionPluginLayer implements LoginDasReporter.IntentRunner {
	private static final String PARAMS_URL = "https://plugin.example/6/tui/diaoyongqi";
	private static final String LOG_TAG = "GameUnionPluginLayer";
	private Activity activity;
	private Intent intent;
	private ProgressView progressView;
	private String targetUrl;

	@Override
	public void run(ActivityContainer activityRef, Intent intent) {
		SdkLogger.logDebug(LOG_TAG, "run entry!");
		this.activity = (Activity) activityRef;
		this.intent = intent;
		targetUrl = intent.getStringExtra("url");
		// Window features must be requested before setupView calls setContentView; Android rejects
		// requestFeature after content is set.
		this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		
		// A missing extra defaults to landscape.
		boolean isLandscape = this.intent.getBooleanExtra("screen_orientation", true);
		SdkLogger.logDebug(LOG_TAG, "landscape: ", isLandscape);
		SupportUtils.setOrientation(isLandscape, this.activity);
		
		// 设置UI控制对象
		try {
			((ActivityCallback) this.activity).setActivityControl(new PluginActivityControl((ActivityContainer) this.activity));
		} catch (Throwable e) {
			SdkLogger.logError(LOG_TAG, "Set contorl error: ", e);
		}
	}
	
	private class PluginActivityControl extends BaseActivityControl {

		public PluginActivityControl(ActivityContainer activity) {
			super(activity);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			setupView();
		}

		/**
		 * Empty body without a super call, so back presses do nothing while this layer is shown.
		 */
		@Override
		public void onBackPressedControl() {
		}
		
	}

	private void setupView() {
		activity.getWindow().setBackgroundDrawable(null);
		final FrameLayout fl = new FrameLayout(activity);
		fl.setBackgroundColor(1 << 30);
		activity.setContentView(fl);

		progressView = new ProgressView(activity);
		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		progressView.setLayoutParams(p);
		progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
		fl.addView(progressView);
		// The overlay is attached before the url check, so content is set even when the activity
		// finishes immediately.
		if (TextUtils.isEmpty(targetUrl)) {
			activity.finish();
		} else {
			fetchParams();
		}
		
	}

	private void fetchParams() {
		progressView.show("\u5904\u7406\u4e2d...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					StringBuilder urlSb = new StringBuilder(PARAMS_URL);
					urlSb.append("?furl=");
					// The one-argument URLEncoder.encode uses the platform default charset; the
					// package name goes into pname without encoding.
					urlSb.append(URLEncoder.encode(targetUrl));
					urlSb.append("&pname=");
					urlSb.append(activity.getPackageName());
					String url = urlSb.toString();
					SdkLogger.logDebug(LOG_TAG, "url: ", url);
					String res = HttpAgentImpl.getInstance(activity.getApplicationContext()).get(url);
					SdkLogger.logDebug(LOG_TAG, "res: ", res);
					// If the response is not JSON or lacks content.data.list, the error is logged
					// and res keeps the raw response, possibly null, which is still posted with
					// success true.
					try {
						JSONObject j = new JSONObject(res);
						JSONObject contentObj = j.getJSONObject("content");
						JSONObject dataObj = contentObj.getJSONObject("data");
						res = dataObj.getJSONArray("list").toString();
					} catch (Throwable e) {
						SdkLogger.logError(LOG_TAG, "get data list error: ", e);
					}
					SdkLogger.logDebug(LOG_TAG, "param res: ", res);
					
					postResult(true, res);
					// Returning here skips the failure post, which is reached only when building
					// the url or the GET throws.
					return;
				} catch (Throwable e) {
					SdkLogger.logError(LOG_TAG, "fetchParams error: ", e);
				}
				postResult(false, null);
			}
			
			private void postResult(final boolean isSuccess, final String res) {
				// onParamsFetched touches the activity, so it is marshalled onto the UI thread.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						onParamsFetched(isSuccess, res);
					}
				});
			}
		}).start();
	}
	
	/**
	 * The activity finishes in both cases; on failure the plugin is never called.
	 */
	private void onParamsFetched(boolean isSuccess, String res) {
		if (isSuccess) {
			GameUnionHelper.callGameUnionPlugin(activity, targetUrl, res);
		}
		activity.finish();
	}
}
