/*
 * Bridges a WebView page to native SDK features. Methods marked @JavascriptInterface are called
 * from page script, and most of them hop onto the WebView's UI thread with post before they touch
 * views or start activities. APK downloads take one of two paths: the system DownloadManager in
 * doDownloadApk, or DownloadManager2 in newDoDownload. Both verify an MD5 with
 * checkApkDownloadFile before installing. Progress and outcomes are sent as numbered Messages to
 * the main-thread mHandler, which forwards each one to JsProxy.onDownloadCallback. Payment,
 * sharing, phone binding and launches of other installed apps build Intents, and payment and share
 * results return to the page as a call to the script function onPayFinished.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.qihoo.download.DownloadManager2;
import com.qihoo.update.download.DownloadTask;
import com.qihoo.download.util.ApkInstaller;
import com.qihoo.download.util.ThreadUtils;
import com.qihoo.download.config2.BaseTask;
import com.qihoo.download.config2.DownloadCallback;
import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.FileUtil;
import com.qihoo.gamecenter.sdk.common.utils.IoUtil;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtil2;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.login.partner.qiku.CoolCloudManager;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdkdownload.utils.notification.DownloadNotifyBar;
import com.qihoo.stat.QHStatDo;
import com.zentero.qcoinpay.QcoinUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the WebView and JsProxy given to the constructor and uses them from the bridge methods;
 * the WebView's context is assumed to be an Activity wherever it is cast for payment or sharing.
 */
public class SDKJsHandler {
	
	private static final String TAG = "SDKJsHandler";
	private static final int WEBVIEW_CALLBACK = 1792;
	
	/**
	 * Status codes sent as Message.what to mHandler and handed unchanged to
	 * JsProxy.onDownloadCallback, with a short status text in msg.obj; all are positive, so they
	 * pass the code > 0 test in mHandler.
	 */
	private static final int CALLBACK_4_DO_DOWNLOAD_START = 1793;
	private static final int CALLBACK_4_DO_DOWNLOAD_ING = 1794;
	private static final int CALLBACK_4_DO_DOWNLOAD_SUCC = 1795;
	private static final int CALLBACK_4_DO_DOWNLOAD_FAILED = 1796;
	private static final int CALLBACK_4_DO_MD5_MATCH = 1797;
	private static final int CALLBACK_4_DO_MD5_MATCH_SUCC = 1798;
	private static final int CALLBACK_4_DO_MD5_MATCH_FAILED = 1799;
	private static final int CALLBACK_4_DO_APP_INSTALL = 1800;
	private static final int CALLBACK_4_DO_APP_START = 1801;
	
	/**
	 * The page's WebView; its context serves stats, toasts, system services and activity starts,
	 * and its post runs work on the UI thread.
	 */
	private WebView mWebView;
	/**
	 * Filled by parseOrderSourceFromJSON from the latest otherPayService payload; doSdkPay and
	 * otherDoSdkPay take a parameter named orderName that shadows this field inside them.
	 */
	private String orderSource;
	private String orderName;
	private String storeKey;
	
	/**
	 * Callbacks into the hosting screen; the shown code reaches them on the main thread through
	 * WebView.post, mHandler or a broadcast receiver, except close, which is called directly on
	 * the caller's thread.
	 */
	public interface JsProxy {
		void reloadPage();
		void refreshAfterBind();
		void openUrl(String url);
		void finishAct();
		void downloadApk(String downloadUrl);
		void startCardsPackage();
		void openSettings();
		void close();
		void onDownloadCallback(int status,String content);
	}
	
	/**
	 * Field initializers, including mJSProxy = null, mHandler and downloadMap, run before this
	 * body regardless of where they are declared, so the proxy stored here is not reset
	 * afterwards.
	 */
	public SDKJsHandler(WebView webview, JsProxy jsproxy){
		mWebView = webview;
		mJSProxy = jsproxy;
	}
	
	/**
	 * Reports the click first. If pkgname names an installed app, it launches that app, sends
	 * CALLBACK_4_DO_APP_START and stops. Otherwise it posts two tasks to the UI thread, in this
	 * order: the proxy's downloadApk(url), then newDoDownload with the application context.
	 */
	@JavascriptInterface
	public void newDownload(final String url,final String pkgname,final String md5,final String apkname){
		SdkLogger.logDebug(TAG, "newDownload: ", url, ", pkgname:", pkgname, ", md5:", md5, ", apkname:", apkname);		
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("from", "android");
		map.put("url", url);
		StatReporter.reportEvent(mWebView.getContext(), "360sdk_webview_apk_download", map);
		// A null or empty pkgname skips the installed check and goes straight to downloading.
		if (!TextUtils.isEmpty(pkgname)) {
			if (DeviceUtils.isAppInstalled(mWebView.getContext().getApplicationContext(), pkgname)) {
				SdkLogger.logDebug(TAG, "pkgname:" + pkgname + ",用户已安装。");
				doAppStart(pkgname);
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = CALLBACK_4_DO_APP_START;
					msg.obj = "已安装，直接打开。";
					mHandler.sendMessage(msg);
				}
				return;
			}
		}
		// Bridge methods run off the UI thread, so the proxy notification and the download start
		// are posted and run in posting order.
		if (mWebView != null) {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mJSProxy.downloadApk(url);					
				}
			});
		}
		if (mWebView == null) {
			return;
		}
		mWebView.post(new Runnable() {
			
			@Override
			public void run() {
				newDoDownload(mWebView.getContext().getApplicationContext(), url,md5,pkgname,apkname);
			}
		});
	}
	
	/**
	 * Works like newDownload but has no installed-app check and no package name, and uses the
	 * system DownloadManager path in doDownloadApk; fileMd5 decides whether a finished file is
	 * installed.
	 */
	@JavascriptInterface
	public void downloadApk(final String url, final String fileMd5) {
		SdkLogger.logDebug(TAG, "downloadApk: ", url, ", ", fileMd5);	
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("from", "android");
		map.put("url", url);
		StatReporter.reportEvent(mWebView.getContext(), "360sdk_webview_apk_download", map);
		if (mWebView != null) {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mJSProxy.downloadApk(url);					
				}
			});
		}
		if (mWebView == null) {
			return;
		}
		mWebView.post(new Runnable() {
			
			@Override
			public void run() {
				doDownloadApk(mWebView.getContext().getApplicationContext(), url, fileMd5);
			}
		});
	}
	
	/**
	 * Runs on the UI thread from a posted task. It first looks for an active system download with
	 * the same URL and, if one exists, only reports DOWNLOAD_ING. Otherwise a worker thread checks
	 * whether a verified APK already sits at the target path and installs it. Failing that, it
	 * goes back to the main thread to enqueue a new request and registers a one-off receiver that
	 * verifies and installs the file once the system reports completion.
	 */
	private void doDownloadApk(final Context context, final String url, final String fileMd5) {
		SdkLogger.logDebug(TAG, "doDownloadApk, url:", url, ", md5:", fileMd5);	
		Cursor ct = null;
		try {
			DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = null;
			boolean isDownloading = false;
			ct = null;
			try {
				query = new DownloadManager.Query();
				// The status flags are bits, so OR-ing them matches running, pending and paused
				// tasks in one query; successful and failed tasks are not matched, so a URL
				// downloaded earlier can be enqueued again.
				query.setFilterByStatus(DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_PAUSED);// 下载中(含暂停)的状态
				ct = dm.query(query);
				while (ct.moveToNext()) {
					String durl = ct.getString(ct.getColumnIndex(DownloadManager.COLUMN_URI));
					SdkLogger.logDebug(TAG, "query durl: ", durl);
					// An exact string comparison against the request URI, so the same file under a
					// different query string counts as a new download.
					if (!TextUtils.isEmpty(durl) && durl.equals(url)) {
						isDownloading = true;
						if (mHandler != null) {
							Message msg = new Message();
							msg.what = CALLBACK_4_DO_DOWNLOAD_ING;
							msg.obj = "下载中";
							mHandler.sendMessage(msg);
						}
						ToastHelper.showShortToast(context, "正在下载中...");
						break;
					}
				}
			} catch (Throwable e) {
				SdkLogger.logError(TAG, "query download tasks error: ", e);
			} finally {
				if (ct != null) {
					try {
						ct.close();
					} catch (Throwable e) {/*doNothing*/}
				}
			}
			// The path depends only on url (its MD5 names the file), so a file left by an earlier
			// download of the same url is found again here.
			if (isDownloading != true) {
				final String filepath = getApkDownloadDir(context, url);
				final Handler mainHandler = new Handler(Looper.getMainLooper());
				// Hashing reads the whole file, so the check of an existing APK runs on a new
				// thread; a mismatched file is deleted by that check before the new request
				// targets the same path.
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean needReturn = false;
						try{
							// An empty fileMd5 makes this false, so such a download always goes to
							// the network.
							if (checkApkDownloadFile(context,  filepath, fileMd5)) {
								needReturn = true;
								if (mHandler != null) {
									Message msg = new Message();
									msg.what = CALLBACK_4_DO_APP_INSTALL;
									msg.obj = "正在安装";
									mHandler.sendMessage(msg);
								}
								ApkInstaller.installApk(context, filepath);								
							}
						}catch(Throwable ct){
							SdkLogger.logError(TAG, "check apk download");
						}
						// Installation of the existing file has started, so nothing is enqueued.
						if(needReturn){
							return;
						}
						// Enqueueing, toasting and registering the receiver happen back on the
						// main thread.
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								try{
									if (mHandler != null) {
										Message msg = new Message();
										msg.what = CALLBACK_4_DO_DOWNLOAD_START;
										msg.obj = "开始下载";
										mHandler.sendMessage(msg);
									}
									HashMap<String,String> map = new HashMap<String, String>();
									map.put("url", url);
									doStatForDownload("360sdk_webview_js_download_start", map);
									Uri uri = Uri.parse(url);
									DownloadManager.Request request = new DownloadManager.Request(uri);
									request.setMimeType("application/vnd.android.package-archive");
									// Restricted to Wi-Fi, so on mobile data the system holds the
									// request until Wi-Fi is available.
									request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);//设置允许使用的网络类型，这里为无线  								
									request.allowScanningByMediaScanner();
									request.setVisibleInDownloadsUi(true);
									request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
									// Writes to the same path getApkDownloadDir produced, so both
									// the pre-check above and the check after completion read this
									// file.
									request.setDestinationUri(DeviceUtils.getFileUri(new File(filepath)));									
									// The id is captured by the receiver to pick this task out of
									// the completion broadcasts this app receives for any of its
									// downloads.
									final long id = dm.enqueue(request);
									ToastHelper.showShortToast(context, "已开始下载...");
									IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
									// Each enqueue registers its own receiver, so concurrent
									// downloads each filter on their own id.
									BroadcastReceiver receiver = new BroadcastReceiver() {
										@Override
										public void onReceive(final Context ctx, Intent intent) {
											try{
												long ID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);  
												if (id == ID) {
													final Uri durl = dm.getUriForDownloadedFile(id);
													// getUriForDownloadedFile gives null when the task
													// did not end with a file, and then no status is
													// sent to the page.
													if (durl != null) {
														// The hash check runs on another new thread, and its
														// result is handed back to the main thread through
														// mainHandler for install or cleanup.
														new Thread(new Runnable() {
															@Override
															public void run() {
																final boolean isMd5true = checkApkDownloadFile(ctx, filepath, fileMd5);
																mainHandler.post(new Runnable() {
																	@Override
																	public void run() {
																		if (isMd5true) {
																			if (mHandler != null) {
																				Message msg = new Message();
																				msg.what = CALLBACK_4_DO_DOWNLOAD_SUCC;
																				msg.obj = "下载成功";
																				mHandler.sendMessage(msg);
																			}
																			HashMap<String,String> map = new HashMap<String, String>();
																			map.put("url", url);
																			doStatForDownload("360sdk_webview_js_download_success", map);
																			ApkInstaller.installApk(ctx, filepath);
																		} else {
																			if (mHandler != null) {
																				Message msg = new Message();
																				msg.what = CALLBACK_4_DO_DOWNLOAD_FAILED;
																				msg.obj = "下载失败";
																				mHandler.sendMessage(msg);
																			}
																			ToastHelper.showShortToast(ctx, "安装包校验失败！");
																			// Deletes the file and removes the task from the
																			// system list, so the next call for this url starts
																			// from scratch.
																			FileUtil.deleteFile(durl.getPath());
																			dm.remove(id);
																			HashMap<String,String> map = new HashMap<String, String>();
																			map.put("url", url);
																			map.put("errMsg", "MD5校验失败");
																			doStatForDownload("360sdk_webview_js_download_failed", map);
																		}
																	}
																});
															}
														}).start();										
													}
												}
											}catch(Throwable ct){
												SdkLogger.logError(TAG, "downloadApk onReceive error: ", ct);
											}finally{
												// Unregisters only on the broadcast for its own id,
												// even when the handling above threw; completions of
												// other downloads leave this receiver in place.
												if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == id) {
													ctx.unregisterReceiver(this);
												}
											}
											
										}
									};
									// The three-argument register call with an export flag exists
									// from API 33, which the SDK_INT check guards; DeviceUtils
									// must also report Android 13 or newer for that form to be
									// used.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && DeviceUtils.isAndroid13OrAbove()) {
										context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
									} else {
										context.registerReceiver(receiver, filter);
									}
								}catch(Throwable ct){
									SdkLogger.logError(TAG, "download apk error: ", ct);
								}
							}
						});
					}
				}).start();				
			}
		} catch (Throwable e) {
			// Any failure here, such as the system download service being unavailable, is only
			// logged, and the proxy gets no status.
			SdkLogger.logError(TAG, "doDownloadFile error: ", e);
		}finally{
			if (ct != null) {
				try {
					ct.close();
				} catch (Throwable e) {/*doNothing*/}
			}							
		}
	}
	
	/**
	 * Combines newDownload's installed-app check with downloadApk's system DownloadManager path;
	 * pkgname only decides whether to launch the app instead of downloading.
	 */
	@JavascriptInterface
	public void downloadApk2(final String url,String pkgname,final String fileMd5) {
		SdkLogger.logDebug(TAG, "downloadApk: ", url, ", pkgname", pkgname,", md5", fileMd5);	
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("from", "android");
		map.put("url", url);
		StatReporter.reportEvent(mWebView.getContext(), "360sdk_webview_apk_download", map);
		if (!TextUtils.isEmpty(pkgname)) {
			if (DeviceUtils.isAppInstalled(mWebView.getContext().getApplicationContext(), pkgname)) {
				SdkLogger.logDebug(TAG, "pkgname:" + pkgname + ",用户已安装。");
				doAppStart(pkgname);
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = CALLBACK_4_DO_APP_START;
					msg.obj = "已安装，直接打开。";
					mHandler.sendMessage(msg);
				}
				return;
			}
		}
		if (mWebView != null) {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mJSProxy.downloadApk(url);					
				}
			});
		}
		if (mWebView == null) {
			return;
		}
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				doDownloadApk(mWebView.getContext().getApplicationContext(), url, fileMd5);
			}
		});
	}
	
	/**
	 * If the package has no launcher activity, getLaunchIntentForPackage returns null and nothing
	 * starts; the final log line is written in every case.
	 */
	private void doAppStart(String pkgname) {
		if (TextUtils.isEmpty(pkgname)) {
			SdkLogger.logDebug(TAG, "传入的pkgname为空，return。");
			return;
		}
		if (DeviceUtils.isAppInstalled(mWebView.getContext().getApplicationContext(), pkgname)) {
			Intent startIntent = mWebView.getContext().getApplicationContext().getPackageManager().getLaunchIntentForPackage(pkgname);
			if (startIntent != null) {
				// Starting an activity from the application context, which is not an Activity,
				// requires FLAG_ACTIVITY_NEW_TASK.
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mWebView.getContext().getApplicationContext().startActivity(startIntent);
				SdkLogger.logDebug(TAG, "opened app  . pkgname:" + pkgname);
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("pkgname", pkgname);
				doStatForDownload("360sdk_webview_js_open_app", map);
			}
		}
		SdkLogger.logDebug(TAG, "finished.");
	}
	
	/**
	 * Receiver registered by bindMobilePhone for the bind result. Only bind_state decides
	 * anything, and getInt gives 0 when it is missing. An intent without extras throws inside the
	 * try, and the exception is only printed.
	 */
	protected BroadcastReceiver bindPhoneBroadcastReceiver = new BroadcastReceiver() {
	    @Override  
	    public void onReceive(Context context, Intent intent) {
	        try {
	            if (context != null) {
	            	// It unregisters itself before doing anything else, so only one result is
	            	// handled per registration, and each bind attempt must register it again.
	            	context.unregisterReceiver(bindPhoneBroadcastReceiver);
	            }
	            
	            SdkLogger.logDebug(TAG, "receive broadcast from bind mobilephone");
	            
	            Bundle bd = intent.getExtras();
	            bd.getString("pc_error_code");
	            bd.getString("uc_error_code");
	            bd.getString("error_msg");
	            int bind_state = bd.getInt("bind_state");
	            
	            // 1700: the phone number was bound successfully
	            if (bind_state == 1700 && mJSProxy != null) {
	            	SdkLogger.logDebug(TAG, "BIND_MOBILE_SUCCESS refresh");
	            	mJSProxy.refreshAfterBind();
	            }
	            
			} catch (Throwable ct) {
				ct.printStackTrace();
			}
	    }  
	};  
	
	/**
	 * Parses the order JSON, returns with a toast when there is no network, and fills the extras
	 * the payment container expects. It then registers mPayCallback, passes its id, and starts the
	 * container activity. The result reaches the page later through mPayCallback.
	 */
	protected void doSdkPay(final boolean isLandScape,
			final boolean isFixed, String obj, String orderName, final String orderSource) {
		final Activity context = (Activity)mWebView.getContext();
		JSONObject jsonObj = JsonUtil2.parseJsonObject(obj);
		
		String product_name = jsonObj.optString("name");
		String notify_url = jsonObj.optString("callback");
		// The amount is a decimal string scaled by 100 and truncated to int, so "12.50" gives
		// 1250; a missing or non-numeric amount makes parseFloat throw NumberFormatException out
		// of this method.
		int amount = (int)(Float.parseFloat(jsonObj.optString("amount")) * 100);	
		SdkLogger.logDebug(TAG, "addCouponMallOrder amount = " + amount);		
		String goodsId = jsonObj.optString("goodsId");
		String orderNo = jsonObj.optString("orderNo");
		String paytype = jsonObj.optString("cash_desk");

		if(!NetworkUtils.isNetworkAvailable(context)){
			ToastHelper.showShortToast(context, 
					StringResources.getString(StringResources.StringKey.network_not_connected) + ","
						+ StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
			return;
		}
		
		Bundle extras = new Bundle();
		List<String> li4PayType = new ArrayList<String>();
		li4PayType.add("BANK_QUICKPAY");
		li4PayType.add("zfb");
		li4PayType.add("MOBILE_WEIXIN");
		
		// The list always holds the three fixed pay types, so the size test always passes.
		int liSize = li4PayType.size();;
		if(liSize > 0){
			extras.putStringArray("pay_type_definition", li4PayType.toArray(new String[liSize]));
		}
		
		extras.putBoolean("screen_orientation", isLandScape);
		extras.putString("ui_background_pictrue", "");
		extras.putString("qihoo_user_id", CurrentUser.getQid());
		extras.putString("access_token", CurrentUser.getAccessToken());
		extras.putString("amount", String.valueOf(amount));
		extras.putString("rate", "1");
		extras.putString("product_name", product_name);
		extras.putString("product_id", goodsId);
		extras.putString("notify_uri", notify_url);
		extras.putString("app_name", orderName);
		extras.putString("app_user_name", CurrentUser.getDisplayAccount());
		extras.putString("app_user_id", CurrentUser.getQid());
		extras.putString("app_ext_2", "1");
		extras.putString("app_order_id", orderNo);
		// order_source is always "1"; the caller's orderSource goes into order_source_real, or an
		// empty string when it is null or empty.
		extras.putString("order_source", "1");
		extras.putString("order_source_real", !TextUtils.isEmpty(orderSource)?orderSource:"");
		extras.putBoolean("isRecharge", false);
		
		Intent intent = new Intent();
		intent.putExtras(extras);
		intent.putExtra("is_in_sdk_call", true);
		// Each call registers mPayCallback again and passes the new id, which the container uses
		// to return its result.
		intent.putExtra("callback_id", CallbackRegistry.register(mPayCallback));
		// Picks the function code from cash_desk: "zfb" gives 1035, "weixin" gives 1036, and
		// anything else, including a missing key that optString reads as "", gives 1025.
		intent.putExtra("function_code", "zfb".equals(paytype) ? 1035 : ("weixin".equals(paytype) ? 1036 : 1025));
		intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
		// Explicit class name in the current app's package, so that activity must be declared in
		// the app's manifest.
		intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		
		context.startActivity(intent);
	}
	
	/**
	 * Starts the container with function code 2069 and the share fields, with screen_orientation
	 * false. The registered callback shows the result in a toast and passes it to the page's
	 * onPayFinished.
	 */
	@JavascriptInterface
	public void doShare(String title,String url,String desc,String icon,String imgUrl,String
			method,String type){
		final Activity context = (Activity)mWebView.getContext();
		Intent intent = new Intent();
		
		intent.putExtra("function_code", 2069);
		intent.putExtra("screen_orientation", false);
		intent.putExtra("share_type", type);
		intent.putExtra("share_method", method);
		intent.putExtra("share_title", title);
		intent.putExtra("share_desc", desc);
		intent.putExtra("share_icon", icon);
		intent.putExtra("share_url", url);
		intent.putExtra("share_pic", imgUrl);
		intent.putExtra("share_from","1");
		intent.putExtra("callback_id", CallbackRegistry.register(new IDispatcherCallback(){
			@Override
            public void onFinished(final String obj) {
				// The result may arrive on any thread, and WebView calls belong on the UI thread,
				// so both steps are posted to the main-looper mHandler; a posted Runnable carries
				// what 0, so it is not forwarded as a download status.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						ToastHelper.showShortToast(mWebView.getContext(), "分享结果：" + obj);
						// JSONObject.quote makes the result a JavaScript string literal, so a
						// result of a"b is passed as "a\"b", and its quotes cannot end the
						// argument early.
						mWebView.loadUrl("javascript:onPayFinished(" + JSONObject.quote(obj) + ")");
					}
				});
            }
		}));
		
		intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		
		context.startActivity(intent);
	}
	
	// 扣款用
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		// Shared by doSdkPay and otherDoSdkPay, including the error JSON that otherDoSdkPay sends
		// before starting anything; it shows the data in a toast and hands it, quoted, to the
		// page's onPayFinished on the main thread.
		@Override
		public void onFinished(final String pData) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ToastHelper.showShortToast(mWebView.getContext(), "H5支付结果：" + pData);
					mWebView.loadUrl("javascript:onPayFinished(" + JSONObject.quote(pData) + ")");
				}
			});
		};
		};
	
	/**
	 * Does nothing for empty text or a missing WebView or context; any error from the clipboard
	 * service is only logged.
	 */
	@JavascriptInterface
	public void copyTextToClipBoard(String text) {
		try {
			if(mWebView == null || TextUtils.isEmpty(text)) return;
			Context context = mWebView.getContext();
			if(context == null) return;
			ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(text);
			ToastHelper.showShortToast(context, "已复制到剪切板");
		} catch (Throwable ct) {
			SdkLogger.logError(TAG, "send to clipboard error!", ct);
		}
	}
	
	/**
	 * On the UI thread this needs an Activity context and a reachable network. It registers
	 * bindPhoneBroadcastReceiver and then starts the bind flow with values from the cookies. The
	 * action is the package name with "mg_is_caller" appended directly, so package com.a.b listens
	 * for com.a.bmg_is_caller; the same tag is passed to the bind call.
	 */
	@JavascriptInterface
	public void bindMobilePhone() {
		if (mWebView == null) return;
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				try {
					Context context = mWebView.getContext();
					if (context == null) return;
					if (!(context instanceof Activity)) return;
					Activity activity = (Activity)context;
					if(!LoginModuleUtils.isNetworkReachable(context)) {
						ToastHelper.showToastWithGravity(context, "网络环境不通，请检查后重试",
								Gravity.BOTTOM);
						return;
					}
					
					IntentFilter intentfilter = new IntentFilter(context.getPackageName() + "mg_is_caller");
					// 绑定手机号成功，绑定手机验证码已发送到此手机接受验证码接受广播
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && DeviceUtils.isAndroid13OrAbove()) {
						// Registered as not exported, so broadcasts from other apps do not reach
						// this receiver.
						context.registerReceiver(bindPhoneBroadcastReceiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
					} else {
						context.registerReceiver(bindPhoneBroadcastReceiver, intentfilter);
					}
					
					String[] cookies = CookieUtils.getCookies();
					// Needs at least two cookie values; with fewer, the bind call is skipped.
					if(cookies != null && cookies.length >= 2) {
						String pc = cookies[0];
						// Drops the first two characters of each value, so "xyabc" gives "abc"; a
						// value of two characters or fewer becomes null.
						if(!TextUtils.isEmpty(pc) && pc.length() > 2) {
							pc = pc.substring(2);
						}else {
							pc = null;
						}
						String mobile = cookies[1];
						if(!TextUtils.isEmpty(mobile) && mobile.length() > 2) {
							mobile = mobile.substring(2);
						}else {
							mobile = null;
						}
						QcoinUtil.bindPhoneNunmber(activity, CookieUtils.getNickname(), pc, mobile, "mg_is_caller",
								"绑定手机号可以找到更多好友，还能用于找回密码哦~",
								"绑定手机号需要短信确认，验证码已下发至", null);
					}
				} catch (Throwable ct) {
					ct.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * The proxy call is posted to the UI thread; nothing happens without a WebView or proxy.
	 */
	@JavascriptInterface
	public void startSetting() {
		if (mWebView == null) return;
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				if (mJSProxy != null) {
					mJSProxy.openSettings();
				}
			}
		});
	}
	
	/**
	 * Same pattern as startSetting, for the proxy's startCardsPackage.
	 */
	@JavascriptInterface
	public void startCardsPackge() {
		if (mWebView == null) return;
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				if (mJSProxy != null) {
					mJSProxy.startCardsPackage();
				}
			}
		});
	}
	
	/**
	 * Reports pname and sid, then opens the store on the UI thread; sid is widened to long for
	 * doOpenQhAppStore.
	 */
	@JavascriptInterface
	public void openQhAppStoreInSDK(final String pname, final boolean autoDown, final int sid){
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("pname", pname);
		map.put("sid", String.valueOf(sid));
		StatReporter.reportEvent(mWebView.getContext(), "360sdk_webview_apk_download", map);
		SdkLogger.logDebug(TAG, "openQhAppStoreInSDK Entry! pname: ", pname, " autoDown: ", 
					autoDown, " sid: ", sid);
		if (mWebView == null) {
			return;
		}
		mWebView.post(new Runnable() {
			
			@Override
			public void run() {
				doOpenQhAppStore(pname, autoDown, sid);
			}
		});
	}
	
	/**
	 * Reports an event named str_key on the UI thread. When str_params is given, it must be a JSON
	 * object whose values are flattened to strings, so {"a":1,"b":"x"} reports a→"1" and b→"x".
	 * Invalid JSON prints the error and reports nothing, and an empty key or a missing WebView
	 * only logs.
	 */
	public void doStatForH5(final String str_key, final String str_params){
		if(mWebView == null || TextUtils.isEmpty(str_key)){
			SdkLogger.logDebug(TAG, " doStatForH5   mWebView is null ?" + (mWebView == null) + "   key=" + str_key);
			return ;
		}
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				SdkLogger.logDebug(TAG, "mJSProxy.doStatForH5---key:" +str_key + "---val---:"+str_params);
				if (TextUtils.isEmpty(str_params)) {
					StatReporter.reportEvent(mWebView.getContext(), str_key);
				}else {
					try {
						JSONObject json = new JSONObject(str_params);
						JSONArray nameArray = json.names();
						HashMap<String,String> map = new HashMap<String, String>();
						// names() is null for an empty object
						for(int i=0;nameArray != null && i<nameArray.length();i++){
							String name = (String) nameArray.get(i);
							map.put(name.toString(), json.optString(name));
						}
						StatReporter.reportEvent(mWebView.getContext(), str_key, map);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}
	
	/**
	 * Reports a pay-open event. Then, on the UI thread, it reports click events and calls doSdkPay
	 * with landscape taken from the current configuration, a fixed app name and "1" passed as
	 * order source.
	 */
	@JavascriptInterface
	public void addCouponMallOrder(final String obj) {
		StatReporter.reportEvent(mWebView.getContext(), "360sdk_pay_open", StatReporter.buildSingleParam("PaySource", "代金券商城"));
		SdkLogger.logDebug(TAG, "addCouponMallOrder obj = " +obj);
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				QHStatDo.event("360sdk_wallet_coupon_market_pay_click", null);
				StatReporter.reportEvent(mWebView.getContext(), "360sdk_wallet_coupon_market_pay_click");
				doSdkPay(mWebView.getContext().getResources()
						.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE,true,obj,"购买代金券","1");
			}
		});
	}
	
	/**
	 * Same as addCouponMallOrder with a different app name and "2" passed as order source.
	 */
	@JavascriptInterface
	public void otherMarketOrder(final String obj) {
		SdkLogger.logDebug(TAG, "otherMarketOrder>info=" + obj);
		StatReporter.reportEvent(mWebView.getContext(), "360sdk_pay_open", StatReporter.buildSingleParam("PaySource", "mozan商城"));
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				QHStatDo.event("360sdk_wallet_coupon_market_pay_click", null);
				StatReporter.reportEvent(mWebView.getContext(), "360sdk_wallet_coupon_market_pay_click");
				doSdkPay(mWebView.getContext().getResources()
						.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE,true,obj,"魔赞商城","2");
			}
		});
		
	}
	
	/**
	 * Returns a full APK file path, not a directory. The path is the external storage root, then a
	 * fixed SDK download folder (created if missing), then the hex MD5 of url plus ".apk". The
	 * same url always maps to the same file, which both download paths rely on to find a finished
	 * file.
	 */
	private String getApkDownloadDir(Context context, String url) {
		final StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		sb.append(File.separator);
		sb.append("360gamecentersdk").append(File.separator);
		sb.append("download").append(File.separator);
		File file = new File(sb.toString());
		if (!file.exists()){
			file.mkdirs();
		}
		sb.append(Md5Util.md5String(url)).append(".apk");
		return sb.toString();
	}
	
	/**
	 * Runs on the UI thread from a posted task. It refuses a package already in downloadMap.
	 * Otherwise a worker thread installs an existing verified file, or else starts a
	 * DownloadManager2 task whose callbacks report status, drive the notification bar, verify the
	 * result and install it.
	 */
	private void newDoDownload(final Context context, final String url, final String fileMd5,final String pkgname,final String apkName){
		if(!TextUtils.isEmpty(pkgname)){
			boolean isDownloading;
			// downloadMap is also touched by DownloadManager2 callbacks, which may run on other
			// threads, so every access locks the map itself.
			synchronized (downloadMap) {
				isDownloading = downloadMap.get(pkgname) != null;
			}
			if (isDownloading) {
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = CALLBACK_4_DO_DOWNLOAD_ING;
					msg.obj = "下载中";
					mHandler.sendMessage(msg);
				}
				ToastHelper.showShortToast(context, "正在下载中...");
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("url", url);
				doStatForDownload("360sdk_webview_js_new_download_ing", map);
				return;
			}
		}
		// Each call gets its own notification bar for this package and name; progress and finish
		// events from the callbacks are forwarded to it.
		final DownloadNotifyBar bar = new DownloadNotifyBar(pkgname,apkName);

		final String filepath = getApkDownloadDir(context, url);
		// check md5 for completed apk
		new Thread(new Runnable() {

			@Override
			public void run() {
				// needReturn is set only when an existing file passed the check and installation
				// started; an exception during the check falls through to a new download.
				boolean needReturn = false;
				try {
					if (checkApkDownloadFile(context, filepath, fileMd5)) {
						needReturn = true;
						if (mHandler != null) {
							Message msg = new Message();
							msg.what = CALLBACK_4_DO_APP_INSTALL;
							msg.obj = "正在安装";
							mHandler.sendMessage(msg);
						}
						SdkLogger.logDebug(TAG, "download succ.downloadResInfo.savePath:" + filepath);
						HashMap<String,String> map = new HashMap<String, String>();
						map.put("url", url);
						map.put("pkgname", pkgname);
						doStatForDownload(
								"360sdk_webview_js_download_go2_install", map);
						ApkInstaller.installApk(context, filepath);
					}
				} catch (Throwable ct) {
					SdkLogger.logError(TAG, "check apk download");
				}
				if (needReturn) {
					return;
				}
				// DownloadManager2.download returns a task right away and reports later through
				// the callback; the statusCode checked afterwards tells whether the url was
				// already running.
				DownloadTask downloadResInfo = DownloadManager2.getInstance()
						.download(url, filepath, new DownloadCallback() {

							@Override
							public boolean checkDownloadedFile(BaseTask task) {
								if (mHandler != null) {
									Message msg = new Message();
									msg.what = CALLBACK_4_DO_DOWNLOAD_START;
									msg.obj = "开始下载";
									mHandler.sendMessage(msg);
								}
								HashMap<String,String> map = new HashMap<String, String>();
								map.put("url", url);
								doStatForDownload(
										"360sdk_webview_js_new_download_start",
										map);
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										ToastHelper.showShortToast(context, "已开始下载...");
									}

								});
								synchronized (downloadMap) {
									downloadMap.put(pkgname, (DownloadTask) task);
								}
								return false;
							}

							@Override
							public int onProgressChanged(final BaseTask info) {
								// Progress reaches the bar on the main thread only when this
								// callback runs on another thread; a call already on the main
								// thread updates nothing.
								if (Thread.currentThread().getId() != mMainThreadId) {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											if (bar != null) {
												bar.onProgressChanged((DownloadTask) info);
											}
										}
									});
								}
								return 0;
							}

							@Override
							public int onFinishDownload(final BaseTask info,
									final boolean bSuccess) {
								SdkLogger.logDebug(TAG, "onFinishDownload");
								if (Thread.currentThread().getId() != mMainThreadId) {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											if (bar != null) {
												bar.onDownloadFinished(
														(DownloadTask) info,
														bSuccess);
											}
										}
									});
								}
								// DOWNLOAD_SUCC is sent before the hash check, so the page can
								// receive DOWNLOAD_SUCC followed by MD5_MATCH_FAILED. The check
								// reads filepath, while the install uses info.savePath.
								if (bSuccess) {
									if (mHandler != null) {
										Message msg = new Message();
										msg.what = CALLBACK_4_DO_DOWNLOAD_SUCC;
										msg.obj = "下载成功";
										mHandler.sendMessage(msg);
									}
									HashMap<String,String> map = new HashMap<String, String>();
									map.put("url", url);
									doStatForDownload("360sdk_webview_js_new_download_success", map);
									SdkLogger.logDebug(TAG,
											"download succ.downloadResInfo.savePath:"
													+ info.savePath);
									if (checkApkDownloadFile(context, filepath,
											fileMd5)) {
										HashMap<String,String> map1 = new HashMap<String, String>();
										map1.put("url", url);
										map1.put("pkgname", pkgname);
										doStatForDownload(
												"360sdk_webview_js_download_go2_install",
												map1);
										ApkInstaller.installApk(context, info.savePath);
									}
								} else {
									if (mHandler != null) {
										Message msg = new Message();
										msg.what = CALLBACK_4_DO_DOWNLOAD_FAILED;
										msg.obj = "下载失败";
										mHandler.sendMessage(msg);
									}
									// errorReason goes into both the toast text and the reported
									// errMsg.
									final String errorMsg = ("下载失败！" + info.errorReason);
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											ToastHelper.showShortToast(context, errorMsg);
										}

									});
									FileUtil.deleteFile(info.savePath);
									HashMap<String,String> map = new HashMap<String, String>();
									map.put("url", url);
									map.put("errMsg","下载失败，" + info.errorReason);
									doStatForDownload("360sdk_webview_js_new_download_failed", map);
								}
								// Removed after both success and failure, so the package can be
								// requested again once this callback has run.
								synchronized (downloadMap) {
									if (downloadMap.containsKey(pkgname)) {
										downloadMap.remove(pkgname);
									}
								}
								return 0;
							}
						});
				// 192: the task is already running
				if (downloadResInfo.statusCode == 192) {
					// Same in-progress status and toast as the downloadMap check, covering a url
					// that DownloadManager2 already runs even when it is not yet in the map.
					if (mHandler != null) {
						Message msg = new Message();
						msg.what = CALLBACK_4_DO_DOWNLOAD_ING;
						msg.obj = "下载中";
						mHandler.sendMessage(msg);
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							ToastHelper.showShortToast(context, "正在下载中...");
						}
					});
					HashMap<String,String> map = new HashMap<String, String>();
					map.put("url", url);
					doStatForDownload(
							"360sdk_webview_js_new_download_ing", map);
				}
			}
		}).start();
	}
	
	/**
	 * Main thread id, compared by the DownloadManager2 callbacks to decide whether to post bar
	 * updates.
	 */
	final long mMainThreadId = ThreadUtils.getMainThreadId();
	/**
	 * Maps pkgname to its running DownloadTask. Entries are added in checkDownloadedFile and
	 * removed in onFinishDownload, always under a lock on this map.
	 */
	HashMap<String, DownloadTask> downloadMap = new HashMap<String, DownloadTask>();
	/**
	 * Bound to the main looper, so any thread can post or send to it; both Runnables and status
	 * messages run on the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()){
		public void dispatchMessage(android.os.Message msg) {
			// super runs a posted Runnable or handleMessage first; posted Runnables carry what 0,
			// so only the CALLBACK_4_* codes sent with sendMessage reach doCallbackForDownload,
			// and all of those carry String text.
			super.dispatchMessage(msg);
			
			if (msg != null) {
				int code = msg.what;
				if (code > 0) {
					if (msg.obj != null) {
						String result = (String)msg.obj;
						doCallbackForDownload(code, result);
					}else {
						doCallbackForDownload(code, null);
					}
				}
			}
		}
	};
	
	/**
	 * Null or empty text becomes "", so the proxy always gets a non-null string; without a proxy,
	 * nothing happens.
	 */
	private void doCallbackForDownload(int code,String result){
		if (mJSProxy != null) {
			if (TextUtils.isEmpty(result)){
				result = "";
			}
			SdkLogger.logDebug(TAG, "doCallbackForDownload:code" ,code ,",msg", result);
			mJSProxy.onDownloadCallback(code, result);
		}
	}
	
	/**
	 * Returns true only when the file exists and DeviceUtils.checkFileMd5 accepts it. An empty
	 * path or md5 returns false with no message; a missing file returns false after only the
	 * MD5_MATCH message; a mismatch also deletes the file; any exception returns false. It only
	 * sends messages to mHandler, so it can run on the worker threads both download paths use.
	 */
	final boolean checkApkDownloadFile(Context c, String filepath, String md5) {
		SdkLogger.logDebug(TAG, "checkApkDownloadFile: ", filepath, ", md5:", md5);
		if (TextUtils.isEmpty(filepath) || TextUtils.isEmpty(md5)) {
			return false;
		}
		boolean result_status = false;
		boolean isMd5Ok = false;
		String fileMd5 = null;
		InputStream is = null;
		try {
			
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = CALLBACK_4_DO_MD5_MATCH;
				msg.obj = "正在校验MD5";
				mHandler.sendMessage(msg);
			}
			
			File file = new File(filepath);
			if (file.exists()) {
				// The computed hash is only logged and put into the mismatch report; the decision
				// comes from DeviceUtils.checkFileMd5.
				fileMd5 = Md5Util.md5OfFile(file);
				isMd5Ok = DeviceUtils.checkFileMd5(c, file.getAbsolutePath(), md5);
				SdkLogger.logDebug(TAG, "md5: ", md5);
				SdkLogger.logDebug(TAG, "isMd5Ok: ", isMd5Ok);
				SdkLogger.logDebug(TAG, "file md5: ", fileMd5);
				if(isMd5Ok){
					if (mHandler != null) {
						Message msg = new Message();
						msg.what = CALLBACK_4_DO_MD5_MATCH_SUCC;
						msg.obj = "md5校验成功";
						mHandler.sendMessage(msg);
					}
					doStatForDownload("360sdk_webview_js_md5_match_succ", null);
					result_status = true;
				}else{
					if (mHandler != null) {
						Message msg = new Message();
						msg.what = CALLBACK_4_DO_MD5_MATCH_FAILED;
						msg.obj = "md5校验失败";
						mHandler.sendMessage(msg);
					}
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("errMsg", "md5:" + md5 + ",fileMd5:" + fileMd5);
					doStatForDownload("360sdk_webview_js_md5_match_failed", params);
					// Deleting a mismatched file means the next attempt for the same url downloads
					// again instead of rechecking the bad file.
					file.delete();
				}
			} else {
				SdkLogger.logDebug(TAG, "file  is not exist.");
			}
		} catch (Throwable e) {
			SdkLogger.logError(TAG, "checkApkDownloadFile error: ", e);
		} finally {
			IoUtil.closeQuietly(is);
		}
		return result_status;
	}
	
	/**
	 * Reports nothing for an empty event name; null params sends the event without parameters.
	 */
	final void doStatForDownload(String eventName, HashMap<String, String> params) {
		if (TextUtils.isEmpty(eventName)) {
			return;
		}
		SdkLogger.logDebug(TAG, "doStatForDownload,key:", eventName);
		if (params != null) {
			StatReporter.reportEvent(mWebView.getContext(), eventName, params);
		} else {
			StatReporter.reportEvent(mWebView.getContext(), eventName);
		}
	}
	
	/**
	 * Shares through SupportUtils.shareWithDetails with no images, type "7" and shareid on the UI
	 * thread; the result and extra_info are only logged.
	 */
	@JavascriptInterface
	public void shareInSDK(final String url, final String title, final String desc,final String shareid, final String extra_info) {
		SdkLogger.logDebug(TAG, "shareInSDK entry! url: ", url, " title: ", title,
				" desc: ", desc, " shareid: ", shareid, " extra: ", extra_info);
		if (mWebView == null) {
			return;
		}
		mWebView.post(new Runnable() {
			
			@Override
			public void run() {
				SupportUtils.shareWithDetails(mWebView.getContext(), url, title, desc, null, null, "7", shareid, new IDispatcherCallback() {
					@Override
					public void onFinished(String result) {
						SdkLogger.logDebug(TAG, "share res: ", result);
					}
				});
			}
		});
	}
	
	/**
	 * Passes jpgUrl, shareType and wbUrl to SupportUtils.shareWebPage on the UI thread; any
	 * exception from it is printed, and the result is only logged.
	 */
	@JavascriptInterface
	public void shareInSDK640(final String url, final String title, final String desc,
			final String shareType, final String jpgUrl, final String wbUrl, final String extra_info) {
		SdkLogger.logDebug(TAG, "shareInSDK entry! url: ", url, " title: ", title,
				" desc: ", desc, " shareType: ", shareType, " bigImageUrl: ", wbUrl, " extra: ", extra_info);
		if (mWebView == null) {
			return;
		}
		mWebView.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					SupportUtils.shareWebPage(mWebView.getContext(), url, title, desc, jpgUrl, shareType, wbUrl, new IDispatcherCallback() {
						@Override
						public void onFinished(String result) {
							SdkLogger.logDebug(TAG, "share res: ", result);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Calls the proxy on the caller's thread rather than posting.
	 */
	public void close() {
		SdkLogger.logDebug(TAG, "close url = " + mWebView.getUrl());
		mJSProxy.close();
	}
	
	private JsProxy mJSProxy = null;
	
	/**
	 * Loads a page on a fixed host, with ".test" added to the host in sandbox mode. One leading
	 * slash is dropped from the path, then "&source=ssdk", "&appkey=" plus the app key, and
	 * "&access=" plus the access token are appended. So "/a?b=1" ends with
	 * "a?b=1&source=ssdk&appkey=K&access=T", and the path needs its own "?". A null path does
	 * nothing.
	 */
	public void openPage(String str_url) {
		if(str_url != null){
			SdkLogger.logDebug(TAG, " url = " + str_url);
			String webPath = QhSdkToggle.getInstance().isSandBox() ? ".test" : "";
			if(str_url.startsWith("/")){
				str_url = str_url.substring(1);
			}
			StringBuilder sb = new StringBuilder();
			sb.append("http://hub").append(webPath).append(".portal.example/")
				.append(str_url).append("&source=ssdk").append("&appkey")
				.append("=").append(DeviceUtils.getAppKey(mWebView.getContext()))
				.append("&access=").append(CurrentUser.getAccessToken());
			SdkLogger.logDebug(TAG, "openPage url = " + sb.toString());
			mWebView.loadUrl(sb.toString());
		}
	}
	
	/**
	 * Does nothing for a missing WebView or an empty url; otherwise it asks the proxy to open the
	 * url on the UI thread.
	 */
	public void openUrlInNewWebview(final String str_url) {
		if(mWebView == null || TextUtils.isEmpty(str_url)){
			SdkLogger.logDebug(TAG, " openUrlInNewWebview   mWebView is null ?" + (mWebView == null) + "   url=" + str_url);
			return ;
		}
		
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				if (mJSProxy != null) {
					SdkLogger.logDebug(TAG, "mJSProxy.openUrlInNewWebview");
					mJSProxy.openUrl(str_url);
				}
			}
		});
		
	}
	
	/**
	 * Asks the proxy to finish the screen on the UI thread.
	 */
	public void finishAct(){
		SdkLogger.logDebug(TAG, "finishAct url = " + mWebView.getUrl());
		if (mWebView != null) {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mJSProxy.finishAct();
				}
			});
		}
		
	}
	
	/**
	 * Parses the order fields first, so orderName feeds the pay-open report. The posted task reads
	 * the fields when it runs, so a second call before then changes them. The order source sent is
	 * orderSource + "#" + storeKey: "5" and "k1" give "5#k1", and missing keys give "#".
	 */
	@JavascriptInterface
	public void otherPayService(final String para){

		SdkLogger.logVerbose("pay", "info :" + para);
		parseOrderSourceFromJSON(para);
		SdkLogger.logVerbose("pay", "ordersource:"+orderSource+",ordername:"+orderName);
		StatReporter.reportEvent(mWebView.getContext(), "360sdk_pay_open", StatReporter.buildSingleParam("PaySource", orderName));
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				QHStatDo.event("360sdk_wallet_coupon_market_pay_click", null);
				StatReporter.reportEvent(mWebView.getContext(), "360sdk_wallet_coupon_market_pay_click");
				otherDoSdkPay(mWebView.getContext().getResources()
						.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE,true,para,orderName,orderSource+"#"+storeKey);
			}
		});
	}
	
	public void doActivityStat() {
	}
	
	/**
	 * Builds the same Intent as doSdkPay but first reports two errors through mPayCallback instead
	 * of starting anything. An unparsable payload and a user without a valid cookie each send
	 * error JSON with error_code 1 to onPayFinished. A missing network, by contrast, only shows a
	 * toast.
	 */
	protected void otherDoSdkPay(final boolean isLandScape,
			final boolean isFixed, String obj, String orderName, final String orderSource) {
		final Activity context = (Activity)mWebView.getContext();
		JSONObject jsonObj = JsonUtil2.parseJsonObject(obj);
		if(jsonObj == null) {
			mPayCallback.onFinished("{\"error_code\":1,\"error_msg\":\"参数异常\",\"content\":\"\"}");
			return;
		}
		if(!CurrentUser.hasValidCookie()) {
			mPayCallback.onFinished("{\"error_code\":1,\"error_msg\":\"登录异常\",\"content\":\"\"}");
			return;
		}
		String product_name = jsonObj.optString("name");
		String notify_url = jsonObj.optString("callback");
		int amount = (int)(Float.parseFloat(jsonObj.optString("amount")) * 100);	
		SdkLogger.logDebug(TAG, "addCouponMallOrder amount = " + amount);		
		String goodsId = jsonObj.optString("goodsId");
		String orderNo = jsonObj.optString("orderNo");
		String paytype = jsonObj.optString("cash_desk");

		if(!NetworkUtils.isNetworkAvailable(context)){
			ToastHelper.showShortToast(context, 
					StringResources.getString(StringResources.StringKey.network_not_connected) + ","
						+ StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
			return;
		}
		
		Bundle extras = new Bundle();
		List<String> li4PayType = new ArrayList<String>();
		li4PayType.add("BANK_QUICKPAY");
		li4PayType.add("zfb");
		li4PayType.add("MOBILE_WEIXIN");
		
		int liSize = li4PayType.size();;
		if(liSize > 0){
			extras.putStringArray("pay_type_definition", li4PayType.toArray(new String[liSize]));
		}
		
		extras.putBoolean("screen_orientation", isLandScape);
		extras.putString("ui_background_pictrue", "");
		extras.putString("qihoo_user_id", CurrentUser.getQid());
		extras.putString("access_token", CurrentUser.getAccessToken());
		extras.putString("amount", String.valueOf(amount));
		extras.putString("rate", "1");
		extras.putString("product_name", product_name);
		extras.putString("product_id", goodsId);
		extras.putString("notify_uri", notify_url);
		extras.putString("app_name", orderName);
		extras.putString("app_user_name", CurrentUser.getDisplayAccount());
		extras.putString("app_user_id", CurrentUser.getQid());
		extras.putString("app_ext_2", "1");
		extras.putString("app_order_id", orderNo);
		extras.putString("order_source", "1");
		extras.putString("order_source_real", !TextUtils.isEmpty(orderSource)?orderSource:"");
		extras.putBoolean("isRecharge", false);
		Intent intent = new Intent();
		intent.putExtras(extras);
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtra("callback_id", CallbackRegistry.register(mPayCallback));
		intent.putExtra("function_code", "zfb".equals(paytype) ? 1035 : ("weixin".equals(paytype) ? 1036 : 1025));
		intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
		intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		
		context.startActivity(intent);
	}
	
	/**
	 * Missing keys become "" through optString; invalid JSON is ignored, and the three fields keep
	 * their values from the last successful parse, or null before any.
	 */
	private void parseOrderSourceFromJSON(String json){
		try{

			JSONObject jsonObject = new JSONObject(json);
			orderSource = jsonObject.optString("order_source");
			orderName = jsonObject.optString("order_name");
			storeKey = jsonObject.optString("store_key");
		} catch(Exception e){

		}

	}
	
	/**
	 * Appends key, unencoded, to a fixed pre-encoded deep link and starts it only when a specific
	 * messaging app's package is installed; otherwise it shows a toast. Empty keys are ignored.
	 */
	@JavascriptInterface
	public void openQQGroup(final String key) {
		SdkLogger.logDebug(TAG, "openQQGroup->key="+key); 
		if(mWebView == null || TextUtils.isEmpty(key)) return;
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				String deepPath = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key;
		        intent.setData(Uri.parse(deepPath));
		        Context c = mWebView.getContext();
		        if (c != null) {
		        	if (DeviceUtils.isAppInstalled(c, "com.tencent.mobileqq")) {
		        		StatReporter.reportEvent(c, "360sdk_open_qq_group", StatReporter.buildParamsMap(new String[]{"qqNumberKey"}, new String[]{key}));
		        		c.startActivity(intent);
		        	} else {
		        		ToastHelper.showShortToast(c, "亲，请先安装QQ，才可以自动加群哦~");
		        		SdkLogger.logDebug(TAG, "qq  uninstalled");
		        	}
		        }
			}
		});
	}
	
    /**
     * Opens the gift detail screen in package pn, using an explicit component and an action built
     * from pn. It passes param as the gift id, plus the login state added by
     * SupportUtils.addLoginState. It returns false when anything throws, such as
     * ActivityNotFoundException if pn lacks that activity, so the caller can try another package.
     */
    private boolean callGameUnionGiftDetail(String pn,String param){
    	SdkLogger.logDebug(TAG, "callGameUnionGiftDetail pn: ", pn, " param: ", param);
    	try {
    		Intent i = new Intent(pn + ".giftdetail.open");
            i.setComponent(new ComponentName(pn, pn + ".activity.gift.giftdetail.GiftDetailActivity"));  
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("giftid", param);
            i.putExtra("isopenmain", true);

            SupportUtils.addLoginState(mWebView.getContext(), i, pn);
            mWebView.getContext().startActivity(i);
            return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
    }
	
	/**
	 * Same pattern for the game detail screen, passing param as soft_id and run_down 1.
	 */
	private boolean callGameUnionDownload(String pkgName , String param){
		SdkLogger.logDebug(TAG, "callGameUnionDownload, pn: ", pkgName, " param: ", param);
    	try {
    		Intent i = new Intent(pkgName + ".gamedetailactivity.open");
            i.setComponent(new ComponentName(pkgName, pkgName + ".activity.detailtab.detailmainactivity.GameDetailMainActivity"));  
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("soft_id", param);
            i.putExtra("run_down", 1);
            i.putExtra("isopenmain", true);

            SupportUtils.addLoginState(mWebView.getContext(), i, pkgName);
            mWebView.getContext().startActivity(i);
            return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * param must contain web_url and title; getString throws for a missing key, which returns
	 * false.
	 */
	private boolean callGameUnionWebLink(String pkgName , JSONObject param) {
		try {
            Intent i = new Intent(pkgName + ".simplewebview.open");
            i.setComponent(new ComponentName(pkgName, pkgName + ".activity.simplewebview.SimpleWebView"));  
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("open_url", param.getString("web_url"));
            i.putExtra("web_title", param.getString("title"));
            i.putExtra("open_main", true);
            
            SupportUtils.addLoginState(mWebView.getContext(), i, pkgName);
            mWebView.getContext().startActivity(i);
            return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Same pattern for the download screen; url is passed unchanged as download_json.
	 */
	private boolean callGameUnionDLink(String pkgName , String url) {
		try {
            Intent i = new Intent(pkgName + ".download.open");
            i.setComponent(new ComponentName(pkgName, pkgName + ".activity.downloadmanager.AppDownloadActivity"));   
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("backtomain", 1);
            i.putExtra("download_json", url);
            
            SupportUtils.addLoginState(mWebView.getContext(), i, pkgName);

            mWebView.getContext().startActivity(i);
            return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the vendor package only when the partner manager reports enabled and that package is
	 * installed; otherwise null.
	 */
	private String checkGetQikuGameUnionPackageName(Context con) {
		if(CoolCloudManager.getInstance().isEnabled()){
			String packageName = SupportUtils.getVendorGamecenterPackage();
			if (SupportUtils.isPackageInstalled(con, packageName)) {
				return packageName;
			}
		}
		return null;
	}
	
	/**
	 * Rejects version codes below 30601 and exactly 40001, 40101 and 50001, so 40001 gives null
	 * while 40002 returns the package.
	 */
	private String checkGetNormalGameUnionPackageName(Context con){
		String packageName = SupportUtils.getGameUnionPackage();
		int versionCode = SupportUtils.getPackageVersionCode(con, packageName);
		if(versionCode < 30601
				|| versionCode == 40001 || versionCode == 40101
				|| versionCode == 50001) {
			return null;
		}
		return packageName;
	}
	
	/**
	 * Prefers the vendor package and falls back to the version-checked normal one; the result can
	 * be null.
	 */
	private String getAvaliableGameUnionPackage(Context con) {
		String packageName = checkGetQikuGameUnionPackageName(con);
		if(TextUtils.isEmpty(packageName)) {
			packageName = checkGetNormalGameUnionPackageName(con);
		}
		SdkLogger.logDebug(TAG, "getAvaliableGameUnionPackage : ", packageName);
		return packageName;
	}

	/**
	 * Picks a suitable package and, for the commands down, gift, weblink and dlink, opens the
	 * matching screen in it on the UI thread. Each command retries with the normal package when
	 * the vendor one fails, and opens url in a browser as a last resort.
	 */
	@JavascriptInterface
	public void openGameUnion(final String command, final String param, final String url) {  
		SdkLogger.logDebug(TAG, "openGameUnion called! id: ", command, " param: ", param, " url: ", url);
        try {
            String pkgName = getAvaliableGameUnionPackage(mWebView.getContext());
            
            if(!TextUtils.isEmpty(pkgName)) {
            	if("down".equals(command)) {
            		mWebView.post(new Runnable() {
						@Override
						public void run() {
							boolean b = callGameUnionDownload(pkgName, param);
							if (!b) {
								String gameunionPackage = SupportUtils.getGameUnionPackage();
								// Retries only when the first attempt used a package other than
								// the normal one, and only after that package passes the version
								// check.
								if(!gameunionPackage.equals(pkgName)){
									gameunionPackage = checkGetNormalGameUnionPackageName(mWebView.getContext());
									if(!TextUtils.isEmpty(gameunionPackage)){
										b = callGameUnionDownload(gameunionPackage, param);
									}
								}
							}
							// Falls back to the browser only when both attempts failed and url can
							// be opened.
							if(!b) {
								if(ActivityInvokeHelper.canOpenUrl(mWebView.getContext(), url)) {
				            		ActivityInvokeHelper.openBrowser(mWebView.getContext(), url);
				            	}
							}
						}
					});
            		return;
            	} else if("gift".equals(command)) {
            		mWebView.post(new Runnable() {
						@Override
						public void run() {
							boolean b = callGameUnionGiftDetail(pkgName, param);
							if (!b) {
								String gameunionPackage = SupportUtils.getGameUnionPackage();
								if(!gameunionPackage.equals(pkgName)){
									gameunionPackage = checkGetNormalGameUnionPackageName(mWebView.getContext());
									if(!TextUtils.isEmpty(gameunionPackage)){
										b = callGameUnionGiftDetail(gameunionPackage, param);
									}
								}
							}
							if(!b) {
								if(ActivityInvokeHelper.canOpenUrl(mWebView.getContext(), url)) {
				            		ActivityInvokeHelper.openBrowser(mWebView.getContext(), url);
				            	}
							}
						}
					});
            		return;
            	} else if("weblink".equals(command)) {
            		// Parsed on the calling thread: invalid param JSON throws into the outer
            		// catch, which prints the error and opens nothing, not even the browser url.
            		final JSONObject jsonParam = new JSONObject(param);
            		mWebView.post(new Runnable() {
						@Override
						public void run() {
							boolean b = callGameUnionWebLink(pkgName, jsonParam);
							if (!b) {
								String gameunionPackage = SupportUtils.getGameUnionPackage();
								if(!gameunionPackage.equals(pkgName)){
									gameunionPackage = checkGetNormalGameUnionPackageName(mWebView.getContext());
									if(!TextUtils.isEmpty(gameunionPackage)){
										b = callGameUnionWebLink(gameunionPackage, jsonParam);
									}
								}
							}
							if(!b) {
								if(ActivityInvokeHelper.canOpenUrl(mWebView.getContext(), url)) {
				            		ActivityInvokeHelper.openBrowser(mWebView.getContext(), url);
				            	}
							}
						}
					});
                    return;
            	} else if("dlink".equals(command)) {
            		mWebView.post(new Runnable() {
						@Override
						public void run() {
							boolean b = callGameUnionDLink(pkgName,param);
							if (!b) {
								String gameunionPackage = SupportUtils.getGameUnionPackage();
								if(!gameunionPackage.equals(pkgName)){
									gameunionPackage = checkGetNormalGameUnionPackageName(mWebView.getContext());
									if(!TextUtils.isEmpty(gameunionPackage)){
										b = callGameUnionDLink(gameunionPackage, param);
									}
								}
							}
							if(!b) {
								if(ActivityInvokeHelper.canOpenUrl(mWebView.getContext(), url)) {
				            		ActivityInvokeHelper.openBrowser(mWebView.getContext(), url);
				            	}
							}
						}
					});
                    return;
            	}
            }
            // Reached for an unknown command or when no suitable package exists.
            mWebView.post(new Runnable() {
				@Override
				public void run() {
					if(ActivityInvokeHelper.canOpenUrl(mWebView.getContext(), url)) {
	            		ActivityInvokeHelper.openBrowser(mWebView.getContext(), url);
	            	}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Reports the request. With a package name, it opens that app's page in the store if a store
	 * is available; without one, it opens the store package chosen by version. When neither
	 * happened or opening threw, it opens a fixed fallback URL carrying sid, if a browser can take
	 * it.
	 */
	private void doOpenQhAppStore(final String pname, final boolean autoDown, long sid) {
		HashMap<String, String> customEventParams = new HashMap<String, String>();
	    customEventParams.put("from", "zhushou");
	    customEventParams.put("packagename", pname);
	    StatReporter.reportEvent(mWebView.getContext(), "360sdk_webviewjs_down", customEventParams);
		boolean success = false;
		try {
			if(!TextUtils.isEmpty(pname)) {
				if(ActivityInvokeHelper.isAppStoreAvailable(mWebView.getContext())) {
					Context context = mWebView.getContext();
					ActivityInvokeHelper.startAppStoreToAppInfo(context, pname, autoDown, 107);
					success = true;
				}
			} else {
				String packageName = getAvaliableAppStorePkgNameForGameCate(mWebView.getContext());
				if (!TextUtils.isEmpty(packageName)) {
					StartAppStoreUtils.startAppStore(mWebView.getContext(), packageName, 21);
					success = true;
				}
			}
		} catch (Throwable ct) {
			ct.printStackTrace();
			SdkLogger.logError(TAG, "open appstore error", ct.getLocalizedMessage());
		}
		if (!success) {
			String url = "http://store.example/redirect/down/?from=gamesdk&sid=" + sid;
			if(ActivityInvokeHelper.canOpenUrl(mWebView.getContext(), url)) {
				ActivityInvokeHelper.openBrowser(mWebView.getContext(), url);
			}
		}
	}
	
	/**
	 * targetDownloadPackage starts null, so the version test always runs. Version codes up to
	 * 109017501 are accepted, and so are codes from 109019801 on when SupportUtils' device check
	 * is false. So 109018000 gives null, as does 109020000 when that check is true.
	 */
	private String getAvaliableAppStorePkgNameForGameCate(Context con) {
        String targetDownloadPackage = null;
        if (TextUtils.isEmpty(targetDownloadPackage)) {
            int ver = SupportUtils.getPackageVersionCode(con, "com.qihoo.appstore");
            if (ver <= 109017501 || (ver >= 109019801 && !SupportUtils.isMeizuM9())) {
                targetDownloadPackage = "com.qihoo.appstore";
            }
        }
        SdkLogger.logDebug(TAG, "getAvaliableAppStorePkgNameForDownload: ", targetDownloadPackage);
        return targetDownloadPackage;
    }

}
