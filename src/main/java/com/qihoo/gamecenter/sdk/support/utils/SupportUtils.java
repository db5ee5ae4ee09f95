/*
 * Static helpers for the SDK support layer: cached lookups of display metrics and an app id,
 * package-manager queries, network checks, and share requests handed to
 * LoginModuleUtils.invokeSdkActivity. The only mutable state is a set of static fields used as
 * lazy caches, where -1 or an empty value means "not known yet"; none of them are synchronized.
 * launchPackage resolves a package's launcher activity and passes the intent through
 * addLoginState, which attaches account and cookie extras only when the target's signature matches
 * signatureMap. The quit-picture helpers all call getQuitImagePath, so checking and deleting use
 * the same file.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.StorageUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ThreadBlocker;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.SDCardCfgMgr;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareSwitchFetcher;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class SupportUtils {
	private static final String TAG = "SupportUtils";
	
	/**
	 * Cache for getWeixinAppId. A null or empty value makes the next call resolve it again, so a
	 * failed lookup is retried rather than cached.
	 */
	private static String weixinAppId = null;
	private static final String WEIXIN_APPID_KEY = "QHOPENSDK_WEIXIN_APPID";

	/**
	 * The getters return these directly whenever they hold anything other than -1. While they stay
	 * -1, the display is queried on every call.
	 */
	private static int screenHeight = -1;
	private static int screenWidth = -1;

	/**
	 * Holds -1 until getStatusBarHeight first runs. After that, whatever that call computed is
	 * returned, including 0 when both the frame and the reflection lookup fail.
	 */
	private static int statusBarHeight = -1;

	public static void setOrientation(boolean isLandscape, Activity activity){
		DeviceUtils.setLandscapeOrientation(isLandscape, activity);
	}

	/**
	 * 获取微信appid，优先取缓存和分享配置，其次取manifest中的meta-data
	 * 
	 * @param context
	 * @return
	 */
	public static String getWeixinAppId(Context context) {
		// The cached value is checked before the null-context check, so a null context still gets
		// the id once it has been resolved.
		if (!TextUtils.isEmpty(weixinAppId)) {
			return weixinAppId;
		}
		if (context == null) {
			return null;
		}
		// The share configuration takes priority. Its result overwrites the cache even when it is
		// empty, and an empty result falls through to the manifest lookup.
		weixinAppId = ShareSwitchFetcher.getWeixinAppId(context);
		if (!TextUtils.isEmpty(weixinAppId)) {
			return weixinAppId;
		}
		PackageManager pm = context.getPackageManager();
		try {
			// GET_META_DATA is required: without it appInfo.metaData is null and the manifest
			// value is never seen.
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null) {
				Bundle metaData = appInfo.metaData;
				if (metaData != null) {
					// Bundle.getString returns null when the value under the key is not a String,
					// such as a numeric value in the manifest, leaving the cache empty.
					weixinAppId = metaData.getString(WEIXIN_APPID_KEY);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the method returns whatever the cache holds, which here is null or empty.
			SdkLogger.logError(TAG, e.toString());
		}
		return weixinAppId;
	}

	/**
	 * 获取状态栏高度
	 * 
	 * @return
	 */
	public static int getStatusBarHeight(Activity context) {
		if (statusBarHeight != -1) {
			return statusBarHeight;
		}
		// The top of the visible display frame equals the status bar height when the bar is shown.
		// It reads 0 for a full-screen window or before the window is laid out.
		Rect frame = new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;

		if (0 == statusBarHeight) {
			try {
				// Fallback: the internal dimen resource id is read by reflection, and the id is
				// then converted to pixels through the activity's resources.
				Class<?> clsView = Class.forName("com.android.internal.R$dimen");
				Object obj = clsView.newInstance();

				Field field = clsView.getField("status_bar_height");
				int temp = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(temp);

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * 判定当前Activity是否是全屏模式
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean isFullScreen(Activity activity) {
		if (activity == null)
			return false;
		// The window flags must contain all three of these flags. Other flags set on the window
		// do not affect the result.
		final int required = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
		// For example, flags carrying FLAG_FULLSCREEN and FLAG_LAYOUT_IN_SCREEN but not
		// FLAG_LAYOUT_INSET_DECOR give a masked value that differs from required, so the result is
		// false.
		return (activity.getWindow().getAttributes().flags & required) == required;
	}

	/**
	 * 判断网络连接状态，如果网络不可用，触发弹窗提示
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNetworkWithToast(Context context, String msg) {
		// The toast is shown only when no network is available. A toast failure is logged and the
		// availability result is still returned.
		boolean result = NetworkUtils.isNetworkAvailable(context);
		if (!result) {
			try {
				ToastHelper.showToast(context, msg, Toast.LENGTH_SHORT, Gravity.BOTTOM);

			} catch (Exception e) {
				SdkLogger.logError(TAG, "", e);
			}
		}
		return result;
	}

	/**
	 * 根据包名启动相应应用的入口Activity
	 * 
	 * @param context
	 * */
	public static void launchPackage(Context context, String pkgName) {
		try {

			// getPackageInfo throws NameNotFoundException for a missing package. The outer catch
			// swallows it, so nothing is launched and nothing is reported.
			PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);

			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(info.packageName);

			PackageManager pManager = context.getPackageManager();
			List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);

			// next() throws NoSuchElementException when the package has no launcher activity. That
			// also ends in the silent catch.
			ResolveInfo ri = apps.iterator().next();

			if (ri != null) {

				final String legacyPackageName = ri.activityInfo.packageName;
				final String legacyClassName = ri.activityInfo.name;

				Intent intent = new Intent(Intent.ACTION_MAIN);
				ComponentName cn = new ComponentName(legacyPackageName, legacyClassName);

				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-Activity context.
				// RESET_TASK_IF_NEEDED brings an existing task of that app to its root state.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.setComponent(cn);

				// The login extras must be added before startActivity, because the intent's extras
				// are fixed once it is sent.
				addLoginState(context, intent, legacyPackageName);

				context.startActivity(intent);

			}
		} catch (Throwable t) {
		}
	}

	/**
	 * 创建uuid子方法
	 * 
	 * @return
	 */
	public static String randomUuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 判断手机是否是 魅族m9
	 * 
	 * @return
	 */
	public static final boolean isMeizuM9() {
		// The model string is lowercased before comparing, so "M9" and "m9" both match. Only an
		// exact match counts; a longer model name returns false.
		String model = Build.MODEL;
		model = model.toLowerCase();
		if (model.equals("m9")) {
			return true;
		}
		return false;
	}

	/**
	 * 获取当前手机的屏幕高度
	 * 
	 * @param activity
	 * @return
	 */
	public static int getScreenHeight(Activity activity) {
		// When the cache is unset, the current display height is read on each call. Any error,
		// including a null activity, returns 0.
		if (screenHeight != -1)
			return screenHeight;
		try {
			Display display = activity.getWindowManager().getDefaultDisplay();
			display.getWidth();
			return display.getHeight();
		} catch (Throwable e) {
			SdkLogger.logError(TAG, "getScreenHeight error!", e.getLocalizedMessage());
			return 0;
		}

	}

	/**
	 * 获取指定的pkgname是否已经安装
	 * 
	 * @param context
	 */
	public static boolean isPackageInstalled(Context context, String pkg) {

		try {

			// On Android a missing package makes getPackageInfo throw rather than return null, so
			// false normally comes from the catch path after logging.
			PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);

			return info != null;
		} catch (Throwable t) {
			SdkLogger.logError(TAG, "get pkg info error!", " pkg: ", pkg, " error: ", t);
		}

		return false;
	}

	/**
	 * 发送qt, account, nick等命令给插件
	 */
	public static void sendPluginCommands() {
		// Three values are read from CookieUtils and sent to the current plugin in the order qt,
		// nick, account, each paired with its own command code.
		final String qt = CookieUtils.getCookie();
		final String nick = CookieUtils.getAccount();
		final String account = CookieUtils.getLoginAccount();

		ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(9, qt);
		
		ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(10, nick);

		ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(11, account);
		
	}
	
	/**
	 * 删除退出未来悬浮球渠道的退弹 文字和图片
	 * 
	 * @param context
	 */
	 public static void deleteQuitImage(Context context) {
			
			// The picture SupportConfig.fetchQuitConfig downloads, e.g. <dir>/QuitView/<md5 of package name>.
			String quitImgMd5Path = getQuitImagePath(context);
			// delete() returns false when the file does not exist or cannot be removed. The result
			// is only logged, not returned.
			File tempfile2 = new File(quitImgMd5Path);
			
			boolean isDeleteQuitImg = tempfile2.delete();
			
			SdkLogger.logDebug(TAG, "退弹图片 删除结果"+"\t"+"isDeleteQuitImg= "+ isDeleteQuitImg);
							
		}

	 
	 /**
	 * 将fileName对应的文件权限设置为 777
	 *
	 * @param fileName
	 * @return true表示操作成功
	 */
	 public static boolean makeFileWorldWritable(final String fileName) {
	        // An empty or null name returns false without starting any process.
	        if (TextUtils.isEmpty(fileName)) {
	            return false;
	        }


	        // A UI-thread call is only logged, together with a fresh Exception so the caller's
	        // stack appears in the log; execution continues.
	        if (Looper.myLooper() == Looper.getMainLooper()) {            
	            SdkLogger.logError(TAG, "fileChmod777 called in UI thread! stack: \n", new Exception());
	        }

	        // A one-element array lets the anonymous Runnable store a result that this method
	        // reads afterwards. It becomes true as soon as exec returns, before chmod has
	        // finished, so true means the command was started.
	        final boolean[] modifyResult = new boolean[]{false};

	        try {
	            final ThreadBlocker blocker = new ThreadBlocker();
	            blocker.isBlocked();

	            // The chmod runs on a separate thread. The caller waits on
	            // blocker.awaitTimeout(200L) and interrupts the worker if it is still alive, so
	            // the result is read without waiting for the process beyond that wait.
	            Thread t = new Thread(new Runnable() {

	                @Override
	                public void run() {
	                    try {
	                        String cmd = "chmod 777 " + fileName;
	                        SdkLogger.logDebug(TAG, "fileChmod777 cmd = ", cmd);
	                        Process p = Runtime.getRuntime().exec(cmd);
	                        modifyResult[0] = true;                 
	                        try {
	                            p.waitFor();
	                        } finally {
	                            // Closing all three streams and destroying the process in finally
	                            // releases them even when waitFor is interrupted.
	                            p.getOutputStream().close();
	                            p.getInputStream().close();
	                            p.getErrorStream().close();
	                            p.destroy();
	                        }
	                        SdkLogger.logDebug(TAG, "file chmod finished!");                   
	                    } catch (Throwable e) {
	                        SdkLogger.logError(TAG, "fileChmod777 error", e);
	                        e.printStackTrace();
	                    } finally {
	                        // blocker.block() sits in finally, so it runs after both success and
	                        // failure.
	                        blocker.block();
	                    }               
	                }
	            });
	            t.start();          
	            if (blocker.isFinished()) {
	                SdkLogger.logDebug(TAG, "waitting modify");
	                blocker.awaitTimeout(200L);
	                if (t.isAlive()) {
	                	t.interrupt();
	                }
	            }
	        } catch (Throwable t) {
	            t.printStackTrace();
	        }
	        SdkLogger.logDebug(TAG, "fileChmod777 res = ", modifyResult[0]);
	        // The result is false when exec threw or when setup failed before the thread started.
	        return modifyResult[0];       
	}

	/**
	 * 获取当前手机的屏幕宽度
	 * 
	 * @param activity
	 * @return
	 */
	public static int getScreenWidth(Activity activity) {
		// Mirrors getScreenHeight: the display is queried while the cache is -1, and any error
		// returns 0.
		if (screenWidth != -1)
			return screenWidth;
		try {
			Display display = activity.getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			display.getHeight();
			return width;
		} catch (Throwable e) {
			SdkLogger.logError(TAG, "getScreenWidth error!", e.getLocalizedMessage());
			return 0;
		}
	}
	
	/**
	 * 获取指定的包名的版本号
	 * @param context
	 * @param pkgName
	 * @return
	 */
	public static int getPackageVersionCode(Context context, String pkgName) {
		// Returns -1 for a null PackageManager, a missing package or any thrown error; otherwise
		// it returns the installed versionCode.
		SdkLogger.logDebug(TAG, "getPkgVersionCode entry! pkg: ", pkgName);

		try {

			PackageManager pm = context.getPackageManager();
			if (pm == null) {
				return -1;
			}

			// getPackageInfo throws for a missing package, so the not-installed result normally
			// arrives through the catch block rather than this null branch.
			PackageInfo info = pm.getPackageInfo(pkgName, 0);
			if (info == null) {
				SdkLogger.logDebug(TAG, pkgName, " not install");

				return -1;
			} else {
				SdkLogger.logDebug(TAG, pkgName + " version code: ", info.versionCode);

				return info.versionCode;
			}

		} catch (Throwable t) {
			SdkLogger.logError(TAG, "get pkg version error!", " pkg: ", pkgName, " error: ", t);
		}

		return -1;
	}

	/**
	 * 获取指定包的版本号
	 * @param context
	 * @param packname
	 * @return
	 */
	public static int getPackageVersionCodeSafe(Context context, String packname) {
		// There are no null checks: a null context or a missing package throws, is caught as
		// Exception and yields -1. Errors (non-Exception throwables) are not caught here.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(packname, 0);
			return info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	

	/**
	 * 判断退弹缓存是否存在
	 * @param context
	 * @return
	 */
	/**
	 * Where the quit picture is kept: the user package folder when storage has more than 1 MB
	 * free (1024 * 1024 in StorageUtils' units), else the app's files dir; then
	 * QuitView/<md5 of package name>. Built the same way for download, check and delete.
	 */
	public static String getQuitImagePath(Context context) {
		String dir = (StorageUtils.getAvailableStorageSize() > 1048576L)
				? SDCardCfgMgr.getUserPackageFolder(context)
				: String.valueOf(context.getFilesDir());
		return dir + File.separator + "QuitView" + File.separator + Md5Util.md5String(context.getPackageName());
	}

	/**
	 * Uses the same path builder as deleteQuitImage, so both look at one file. exists() only
	 * reports presence, not whether the file is complete.
	 */
	public static boolean isQuitImageExist(Context context){
			// The picture SupportConfig.fetchQuitConfig downloads, e.g. <dir>/QuitView/<md5 of package name>.
			String quitImgMd5Path = getQuitImagePath(context);
			File tempfile2 = new File(quitImgMd5Path);
			
			boolean isQuitImgexists = tempfile2.exists();
			
			SdkLogger.logDebug(TAG, "退弹文本是否存在"+"\t"+"tempfile= "+tempfile2);
			
			SdkLogger.logDebug(TAG, "退弹文本是否存在"+"\t"+"isQuitImgexists= "+ isQuitImgexists);
		 
		return isQuitImgexists;
	}
	
	
	/**
	 * 获取指定包名的资源管理器
	 * @param context
	 * @param packageName
	 * @return
	 * @throws NameNotFoundException
	 */
	public static AssetManager getPackageAssets(Context context, String packageName) throws PackageManager.NameNotFoundException {
		// NameNotFoundException is not handled here; it reaches the caller when the package is not
		// installed.
		return context.createPackageContext(packageName, 0).getAssets();
	}
	
	
	/**
	 * 获取当前可用网络的类型，不可用时返回-1
	 * @param context
	 * @return
	 */
	public static int getActiveNetworkType(Context context){
		// Returns -1 for a null context, a missing service, no active network, an unavailable
		// network or any exception. Otherwise it returns a ConnectivityManager type constant, for
		// example TYPE_WIFI for Wi-Fi.
		if(context == null) return -1;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm == null) return -1;
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if(activeNetwork != null && activeNetwork.isAvailable()){
				return activeNetwork.getType();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} catch (Throwable e) {
			e.printStackTrace();
			return -1;
		}
		return -1;
		
	}
	/**
	 * 合并后的分享界面
	 * @param context
	 * @param url
	 * @param title
	 * @param content
	 * @param icon
	 * @param picture
	 * @param slot
	 * @param shareId
	 * @param cb
	 */
	public static void shareWithDetails(Context context, String url, String title,
			String content, String icon, String picture, String slot,
			String shareId, IDispatcherCallback cb){
		
		try {
			SdkLogger.logDebug(TAG, "doSDKShare Entry! url: ", url, " title: ",
					title, " content: ", content, " icon: ", icon,
					" picture: ", picture, " slot: ", slot, " shareid: ",
					shareId);

			Resources res = context.getResources();
			Configuration conf = res.getConfiguration();
			// The orientation comes from the resource configuration, not from the activity's
			// requested orientation, and is passed on so the share screen can match it.
			boolean landscape = (conf.orientation == Configuration.ORIENTATION_LANDSCAPE);
			SdkLogger.logDebug(TAG, "landscape: ", landscape);

			Intent i = new Intent();
			// shareWebPage uses the same function code; the two requests differ only in their
			// extras.
			i.putExtra("function_code", 2069);
			i.putExtra("screen_orientation", landscape);
			i.putExtra("share_url", url);
			i.putExtra("share_title", title);
			i.putExtra("share_desc", content);
			i.putExtra("share_icon", icon);
			i.putExtra("share_pic", picture);
			i.putExtra("share_slot", slot);
			i.putExtra("share_id", shareId);
			i.putExtra("is_in_sdk_call", true);
			
			// The callback is handed to invokeSdkActivity. If anything before or inside that call
			// throws, the throwable is printed and cb is not invoked here.
			LoginModuleUtils.invokeSdkActivity(context, i, cb);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * 纯webview页面中的分享接口调用
	 * @param context
	 * @param url  分享页面链接
	 * @param title 页面标题
	 * @param desc  页面描述
	 * @param icon 分享icon
	 * @param shareType 分享类型
	 * @param bigImgUrl 大图地址
	 * @param cb  回调
	 */
	
	public static void shareWebPage(Context context, String url, String title,
			String desc,String icon, String shareType,String bigImgUrl, IDispatcherCallback cb){
		
		try {
			SdkLogger.logDebug(TAG, "doSDKShare Entry! url: ", url, " title: ",
					title, ",desc: ",desc, ", icon: ", icon,
					" ,shareType: ", shareType,", bigImgUrl: ",bigImgUrl);

			Resources res = context.getResources();
			Configuration conf = res.getConfiguration();
			// Same orientation rule as shareWithDetails.
			boolean landscape = (conf.orientation == Configuration.ORIENTATION_LANDSCAPE);
			SdkLogger.logDebug(TAG, "landscape: ", landscape);

			Intent i = new Intent();
			i.putExtra("function_code", 2069);
			i.putExtra("screen_orientation", landscape);
			i.putExtra("share_url", url);
			i.putExtra("share_title", title);
			i.putExtra("share_desc", desc);
			i.putExtra("share_icon", icon);  
			i.putExtra("share_type", shareType); //图文分享参数
			i.putExtra("share_pic", bigImgUrl);
			// Marks the request as coming from a webview page. shareWithDetails sends slot and id
			// instead.
			i.putExtra("share_from", "webview"); //分享处于webview中的标记
			i.putExtra("is_in_sdk_call", true);
			
			// As in shareWithDetails, a thrown error is printed and cb is not called from this
			// method.
			LoginModuleUtils.invokeSdkActivity(context, i, cb);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Maps a package name to the signature value that DeviceUtils.checkSignature compares against.
	 * Only packages listed here can receive login extras from addLoginState.
	 */
	private static final HashMap<String, String> signatureMap = new HashMap<String, String>(){

		{
			put("com.qihoo.gameunion", "c32a2fdbf76eb3b6cccbd4f63c1911fa");
		}
	};

	/**
	 * Adds login extras only when every gate passes: non-null arguments, an unverified current
	 * user, a package listed in signatureMap with a non-empty value, and a matching installed
	 * signature. Any failed gate leaves the intent unchanged.
	 */
	public static void addLoginState(Context context, Intent intent, String pkgName){
		
		SdkLogger.logDebug(TAG, "checkAddLoginState: ", pkgName);
		
		if(intent == null || context == null || TextUtils.isEmpty(pkgName)){
			return;
		}
		
		if(CurrentUser.isVerified()){
			//此类账号取全局公参会有相应的取值，无需另做处理
			SdkLogger.logDebug(TAG, "vendor account, return!");	
			return;
		}
		
		if(!signatureMap.containsKey(pkgName)){
			//此包名在签名列表中不在，直接返回
			SdkLogger.logDebug(TAG, "not in sigmap, return!");
			return;
		}
		
		String sig = signatureMap.get(pkgName);
		if(TextUtils.isEmpty(sig)){
			//此包名没有对应签名，直接返回
			SdkLogger.logDebug(TAG, "sig empty, return!");
			return;
		}
		
		// The check runs against the installed package named pkgName, so a package that reuses the
		// name but has a different signature gets no extras.
		boolean checkRes = DeviceUtils.checkSignature(context, pkgName, sig);
		if(!checkRes){
			//验证签名失败，直接返回
			SdkLogger.logDebug(TAG, "signature is illegal, return!");
			return;
		}
		
		//验证通过，add登录态
		SdkLogger.logDebug(TAG, "add login state!");

		// The extra keys are "account" and "qt". The account value comes from
		// CookieUtils.getAccount, the same call sendPluginCommands uses for its nick command.
		intent.putExtra("account", CookieUtils.getAccount());
		intent.putExtra("qt", CookieUtils.getCookie());
		
	}
	
	/**
	 * 获取此包名对应的渠道尘包名
	 * 
	 * @return
	 */
	public static String getGameUnionPackage() {
		// Same literal as the only signatureMap key, so launchPackage on this package is the case
		// where addLoginState can add login extras.
		return "com.qihoo.gameunion";
	}
	
	
	/**获取启动游戏中心的包名
	 * @return
	 */
	public static String getVendorGamecenterPackage(){
		return "com.qiku.gamecenter";
	}
}
