/*
 * Opens a forum page named by the intent's "page_url" extra inside a host activity. run first
 * shows a toast and exits when there is no network. It then tries the GameUnion handler, then the
 * bulletin helper's special URLs. If neither takes the URL, it uses the plugin's full-screen
 * webview when the plugin works and its main version is at least 900, and otherwise an in-process
 * BBSView. For the BBSView case, run installs a BbsControl on the activity by reflection, and that
 * control reads the activity, intent and fullScreen fields run stored, so run must come before any
 * of its callbacks.
 */
package com.qihoo.gamecenter.sdk.support.launcher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinHelper;
import com.qihoo.gamecenter.sdk.support.gameunion.GameUnionHelper;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class BbsLauncher implements LoginDasReporter.IntentRunner {

	private static final String TAG = "BBS";
	/**
	 * Stored by run and read later by BbsControl.onCreateControl when it builds the BBSView and
	 * checks for a background picture.
	 */
	private Intent intent;
	private Activity activity;
	/**
	 * Nothing shown sets this to true; it is passed both to SupportUtils.setOrientation and to the
	 * BBSView constructor.
	 */
	private boolean fullScreen = false;

	@Override
	public void run(final ActivityContainer actContainer, Intent intent) {
		// The container must also be an Activity; otherwise the cast throws ClassCastException.
		activity = (Activity) actContainer;
		this.intent = intent;

		// 若当前网络不可用，提示用户检查网络状态
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			ToastHelper.showToast(activity,
					StringResources.getString(StringResources.StringKey.network_not_connected),
					Toast.LENGTH_SHORT, Gravity.BOTTOM);
			// Finishing here means no control is installed, so no BBSView is ever created.
			activity.finish();
			return;
		}
		
		String url = intent.getStringExtra("page_url");
		SdkLogger.logDebug(TAG, "start  bbs!!!!!!");
		// The GameUnion check runs before the special-URL check, so a URL both accept goes to
		// GameUnion and the activity is finished.
		if(tryStartGameUnionPlugin(intent)){
			activity.finish();
			return;
		}
		


		// Unlike the other early exits, this one returns without finishing the activity and
		// without installing a control.
		if (BulletinHelper.isSpecialUrl(url)){
			BulletinHelper.openSpecialUrl(activity, url);
			return;
		}
		
		// Plugin path: the plugin shows its own webview, so no BbsControl is installed for this
		// activity.
		if(ApkPluggingManager.getInstance().isPluginCanWork() && ApkPluggingManager.getInstance().getMainPluginV() >= 900){
			String tag = "BBS";
			SdkLogger.logDebug(tag, "打开的是插件的webview");
			ApkPluggingManager.getInstance().startPluginFullScreenWebview(intent, activity, new IDispatcherCallback() {
				
				@Override
				public void onFinished(String data) {
					String tag = "BBS";
					SdkLogger.logDebug(tag, "关闭了插件webview");
					// new Handler() binds to the looper of the thread that calls onFinished.
					Handler handler = new Handler();
					// After 100 ms the activity's callback runs with null and the activity
					// finishes; this casts the activity to ActivityCallback, so the host activity
					// must implement it.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							String tag = "BBS";
							SdkLogger.logDebug(tag, "关闭ContainerActivity");
							((ActivityCallback)activity).execCallback(null);
							activity.finish();
						}
					}, 100);
				}
			});
			
		} else {
			SupportUtils.setOrientation(fullScreen, activity);
			final ActivityContainer activityControl = actContainer;
			try {
				// getDeclaredMethod only finds setActivityControl if it is declared on the
				// activity's own class, not inherited; any reflection failure is only logged,
				// leaving the activity without a control.
				Method m = activity.getClass().getDeclaredMethod(
						"setActivityControl", ActivityContainer.class);
				final BbsControl abc = new BbsControl(activityControl);
				m.invoke(activity, abc);
			} catch (SecurityException e) {
				SdkLogger.logError(TAG, e.toString());
			} catch (NoSuchMethodException e) {
				SdkLogger.logError(TAG, e.toString());
			} catch (IllegalArgumentException e) {
				SdkLogger.logError(TAG, e.toString());
			} catch (IllegalAccessException e) {
				SdkLogger.logError(TAG, e.toString());
			} catch (InvocationTargetException e) {
				SdkLogger.logError(TAG, e.toString());
			}
		}
	}

	/**
	 * Forwards the activity's lifecycle, back and result callbacks to a BBSView created in
	 * onCreateControl; the other callbacks check bbsView for null because it does not exist before
	 * creation.
	 */
	private class BbsControl extends BaseActivityControl {

		private BBSView bbsView;

		public BbsControl(ActivityContainer activityContainer) {
			super(activityContainer);
		}

		/**
		 * Given to the BBSView for starting its file chooser; onActivityResultControl only handles
		 * results carrying this code.
		 */
		private static final int FILE_CHOOSER_REQUEST_CODE = 1;
		private boolean focusInitialized = false;

		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			// Answers whichever upload callback the view holds, trying the single-Uri one before
			// the Uri-array one, and clears it after use so it is answered once. On cancel
			// Uri.EMPTY is delivered; any other result code leaves both callbacks untouched.
			if (FILE_CHOOSER_REQUEST_CODE == requestCode) {
				if (bbsView != null) {
					ValueCallback<Uri> mUploadMessage = bbsView
							.getUploadtMsg();
					ValueCallback<Uri[]> mUploadMessage2 = bbsView
							.getUploadtMsg2();
					if (resultCode == Activity.RESULT_OK) {
						if (null != mUploadMessage) {
							SdkLogger.logDebug(TAG, "5.0以下调用");
							mUploadMessage
									.onReceiveValue(data == null ? null : data
											.getData());
							bbsView.setUploadMsg(null);
						} else if (null != mUploadMessage2) {
							SdkLogger.logDebug(TAG, "5.0及以上调用");
							mUploadMessage2
									.onReceiveValue(new Uri[] { data == null ? null
											: data.getData() });
							bbsView.setUploadMsg2(null);
						}
					} else if (resultCode == Activity.RESULT_CANCELED) {

						if (null != mUploadMessage) {
							mUploadMessage.onReceiveValue(Uri.EMPTY);
							bbsView.setUploadMsg(null);
						} else if (null != mUploadMessage2) {
							mUploadMessage2.onReceiveValue(new Uri[] { Uri.EMPTY });
							bbsView.setUploadMsg2(null);
						}
					}
				}
			}
		}

		@Override
		public void onBackPressedControl() {
			SdkLogger.logDebug(TAG, "onBackPressedControl");
			// goBack returning false means the view could not go back, so the activity closes;
			// when bbsView is null, back does nothing.
			if (null != bbsView && !bbsView.goBack()) {
				SdkLogger.logDebug(TAG, "onBackPressedControl  do finish.");
				if (activity != null) {
					activity.finish();
				}
			}
		}

		@Override
		public void onCreateControl(Bundle saveInstanceState) {
			super.onCreateControl(saveInstanceState);
			// Without a background picture extra, the window background is removed.
			if (!intent.hasExtra("ui_background_pictrue")) {
				activity.getWindow()
						.setBackgroundDrawable(null);
			}
			bbsView = new BBSView(activity, intent, fullScreen);
			bbsView.setFileChooserActivityCode(FILE_CHOOSER_REQUEST_CODE);
			activity.setContentView(bbsView);
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			if (null != bbsView) {
				bbsView.onDestory();
			}
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();
			if (null != bbsView) {
				bbsView.onPause();
			}
		}

		@Override
		public void onResumeControl() {
			super.onResumeControl();
			if (null != bbsView) {
				bbsView.onResume();
			}
		}

		@Override
		public void onWindowFocusChangedControl(boolean hasFocus) {
			super.onWindowFocusChangedControl(hasFocus);
			// The view is initialized once, on the first focus change after it exists; later
			// changes return early.
			if (focusInitialized) {
				return;
			}
			if (null != bbsView) {
				bbsView.init();
				focusInitialized = true;
			}
		}
	}
	
	/**
	 * 如果bbs要打开GameUnion界面：显示GameUnion插件的界面
	 * @return true：已经打开gameunion 界面，false：不需要打开
	 */
	public boolean tryStartGameUnionPlugin(Intent intent){
		
		// Returns false when either intent or activity is null; run sets activity before calling,
		// so there only the intent can be null.
		if (null != intent && null != activity) {
			String url = intent.getStringExtra("page_url");
			String from = intent.getStringExtra("page_from");
			SdkLogger.logDebug(TAG, "[startGameUnionPlugin] url = " + url + ", from=" + from);
			// When GameUnionHelper accepts the URL, a stat event holding url and page_from is
			// reported; either value is null if its extra is absent.
			if (GameUnionHelper.handleGameUnionUrl(activity, url)) {
				SdkLogger.logDebug(TAG, "[startGameUnionPlugin] GameUnionPlugin.loadUrl");

				if (null != activity) {
					HashMap<String, String> event = new HashMap<String, String>();
					event.put("url", url);
					event.put("from", from);
					StatReporter.reportEvent(
							activity,
							"360sdk_support_gameunion_plugin_call",
							event);
				}
				return true;
			}
		} 
		return false;
	}

}
