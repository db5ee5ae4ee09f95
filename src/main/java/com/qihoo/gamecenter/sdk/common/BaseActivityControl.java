/*
 * Wraps another ActivityContainer and passes nearly every lifecycle, input, menu and window
 * callback through to it, adding a window background when the wrapped container is also an
 * Activity. On creation it runs the wrapped onCreate, then reads the launching intent and tries
 * these sources in order: a picture in the app's assets, a picture file path, a cached bitmap from
 * BackgroundBitmapManager, and finally a translucent color or a bundled drawable resource. Asset
 * and path pictures are checked by name suffix, byte length and pixel count before decoding, and
 * each rejection shows a toast. The accepted picture's key is kept in mBackgroundPicPath so
 * onDestroyControl can have BackgroundBitmapManager recycle it.
 */
package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.drawable.DrawableResLoader;
import com.qihoo.gamecenter.sdk.common.utils.BackgroundBitmapManager;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class BaseActivityControl implements ActivityContainer {
	/**
	 * Upper bound on a picture's byte length, 5 * 1024 * 1024 = 5,242,880 bytes, so a file one
	 * byte larger is rejected. The asset route applies the same limit to the stream's available()
	 * count.
	 */
	private static final long MAX_BG_PIC_FILE_LENGTH = (long)(5 * 1024 * 1024);
	/**
	 * Upper bound on width times height in pixels. A 1280x720 picture has exactly 921,600 pixels
	 * and passes, while 1281x720 has 922,320 and fails.
	 */
	private static final long MAX_BG_PIC_SIZE = 921600;
	private static final String TAG = "BaseActivityControl";
	
	/**
	 * Wrapped container that receives the passed-through calls. When it is also an Activity, its
	 * window and launching intent are used for the background.
	 */
	private ActivityContainer mOrigContol;
	/**
	 * Key under which BackgroundBitmapManager holds the chosen bitmap: a file path, or an asset
	 * name with the assets: prefix. When it is null or empty, onDestroyControl skips recycling.
	 */
	private String mBackgroundPicPath = null;

	/**
	 * Prepended to asset names to form the bitmap key and the value written back into the intent.
	 */
	private static final String ASSEST_PIC_PATH_PREFIX = "assets:"; 
	
	public BaseActivityControl(ActivityContainer origControl) {
		mOrigContol = origControl;
	}
	
	/**
	 * Reads only the picture header from the asset stream (inJustDecodeBounds) and compares width
	 * times height with MAX_BG_PIC_SIZE. Any exception shows a toast, is logged and counts as a
	 * rejection.
	 */
	private boolean checkAssetsPicStreamResolution(Activity activity, InputStream is) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opt);
			if (opt.outHeight * opt.outWidth > MAX_BG_PIC_SIZE) {
				ToastHelper.showShortToast(activity, "Assest中指定的背景图片尺寸过大 width = " + opt.outWidth + " height = " + opt.outHeight);
				return false;
			}
			return true;
		} catch (Throwable e) {
			ToastHelper.showShortToast(activity, "解析Assest中指定的背景图片宽高失败");
			SdkLogger.logError(TAG, "checkPicResolution error!", e);
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Accepts a name only when the text from its last dot onward is .jpg, .jpeg or .png in any
	 * letter case. For example, bg.PNG passes, while bg or bg.gif fail.
	 */
	private boolean checkPicName(String name) {
		int idx = name.lastIndexOf(".");
		if (idx < 0) {
			return false;
		}
		String suffixName = name.substring(idx);
		//check suffix name
		if (".jpeg".equalsIgnoreCase(suffixName) || ".jpg".equalsIgnoreCase(suffixName) || ".png".equalsIgnoreCase(suffixName)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Validates a file path in this order: name suffix, existence as a non-directory file, byte
	 * length, then pixel count. It stops at the first failure. An exception is only logged, with
	 * no toast, and still returns false.
	 */
	private boolean checkPicPath(Activity activity, String path) {
		try {
			if (!checkPicName(path)) {
				ToastHelper.showShortToast(activity, "界面背景图片名称不合法");
				return false;
			}
			File picFile = new File(path);
			if (!picFile.exists() || picFile.isDirectory()) {
				ToastHelper.showShortToast(activity, "界面背景图片不存在");
				return false;
			}
			if (picFile.length() > MAX_BG_PIC_FILE_LENGTH) {
				ToastHelper.showShortToast(activity, "界面背景图片文件太大");
				return false;
			}
			if (!checkPicResolution(activity, path)) {
				return false;
			}
			return true;
		} catch (Throwable e) {
			SdkLogger.logError(TAG, "checkPicPath Error!", e);
			return false;
		}
	}
	
	/**
	 * Uses the same header-only pixel check as the asset variant, but decodes from the file path,
	 * so no full bitmap is allocated for the check.
	 */
	private boolean checkPicResolution(Activity activity, String path) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opt);
			if (opt.outHeight * opt.outWidth > MAX_BG_PIC_SIZE) {
				ToastHelper.showShortToast(activity, "背景图片尺寸过大 width = " + opt.outWidth + " height = " + opt.outHeight);
				return false;
			}
			return true;
		} catch (Throwable e) {
			ToastHelper.showShortToast(activity, "解析背景图片宽高失败");
			SdkLogger.logError(TAG, "checkPicResolution error!", e);
			return false;
		}
	}

	/**
	 * Chooses and applies the window background described by the intent extras. Without an
	 * Activity there is no window to style, so it returns early. Each later fallback runs only
	 * while no drawable has been found.
	 */
	private void initBackground(Intent intent) {
		if (intent == null) {
			return;
		}
		Activity activity = null;
		if (mOrigContol instanceof Activity) {
			activity = (Activity) mOrigContol;
		}
		if (activity == null) {
			return;
		}
		// An accepted asset picture ends the method here, so the path, cache, default and
		// function_code handling below, including the transparent case, never runs.
		if (initBgFromAssets(activity, intent)) {
			return;
		}
		Drawable bgDrawable = null;
		// The extra key is spelled ui_background_pictrue, and initBgFromAssets writes the same
		// key, so both places must keep this spelling.
		mBackgroundPicPath = intent.getStringExtra("ui_background_pictrue");
		// An empty extra skips validation. A rejected path is cleared, so neither decoding nor
		// onDestroyControl's recycling uses it, and ui_bg_invalid is put on the intent.
		if (!TextUtils.isEmpty(mBackgroundPicPath) && !checkPicPath(activity, mBackgroundPicPath)) {
			mBackgroundPicPath = null;
			intent.putExtra("ui_bg_invalid", true);
		}
		if (!TextUtils.isEmpty(mBackgroundPicPath)) {
			// A path that passed validation can still fail to decode. That case also sets
			// ui_bg_invalid but leaves mBackgroundPicPath set.
			Bitmap bitmap = BackgroundBitmapManager.getBitmap(mBackgroundPicPath);
			if (bitmap != null) {
				bgDrawable = new BitmapDrawable(bitmap);
			} else {
				ToastHelper.showShortToast(activity, "背景图片解码失败");
				intent.putExtra("ui_bg_invalid", true);
			}
		}
		int functionCode = intent.getIntExtra("function_code", 0);
		// Falls back to the cached bitmap unless function_code is 257 or 258. An absent extra
		// reads as 0, which allows the fallback.
		if (bgDrawable == null && (functionCode != 257 && functionCode != 258)) {
			Bitmap bitmap = BackgroundBitmapManager.getBitmap(BackgroundBitmapManager.getCachePath());
			if (bitmap != null) {
				bgDrawable = new BitmapDrawable(bitmap);
			}
		}
		if (bgDrawable == null) {
			// Last resort. 0x4C000000 is black at alpha 0x4C (76 of 255, about 30% opaque), used
			// for function_code 260 or when isDudai is true. Otherwise a bundled drawable is read
			// by resource id.
			if (functionCode == 260) {
				bgDrawable = new ColorDrawable(0x4C000000);
			} else {
				if (QhSdkToggle.getInstance().isDudai()) {
					bgDrawable = new ColorDrawable(0x4C000000);
				} else {
					// An absent screen_orientation extra counts as true and selects defaultResId,
					// while false selects defaultResIdV.
					boolean horizontal = intent.getBooleanExtra("screen_orientation", true);
					// default background resource ids for landscape and portrait
					int defaultResId = -1073741701;
					int defaultResIdV = -1073741700;
					// SDK_NEW_VERSION_CODE starts at 816, so the first id pair applies unless that
					// public field has been set below 792.
					if (SDKVersion.SDK_NEW_VERSION_CODE < 792) {
						defaultResId = -1073741817;
						defaultResIdV = -1073741816;
					}
					bgDrawable = DrawableResLoader.readResBytes(activity, "360sdk_res/res_816.dat", ((!horizontal) ? defaultResIdV
							: defaultResId));
				}
			}
		}
		if (bgDrawable != null) {
			// For function_code 271 the window gets a transparent background even though a
			// drawable was chosen. If every source gave null, the window background is left as it
			// was.
			if (functionCode == 271) {
				activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			} else {
				activity.getWindow().setBackgroundDrawable(bgDrawable);
			}
		}
	}

	/**
	 * Returns true once the asset named by ui_background_picture_in_assets passes the checks. It
	 * then stores the prefixed key in mBackgroundPicPath and writes it back into
	 * ui_background_pictrue. It returns false on an empty name, a bad suffix, a missing or
	 * unreadable asset, an oversized stream or any exception, letting initBackground try the path
	 * route. The finally block closes the stream on every exit.
	 */
	private boolean initBgFromAssets(Activity activity, Intent intent) {
		if (intent == null) {
			return false;
		}
		String picName = intent.getStringExtra("ui_background_picture_in_assets");
		if (TextUtils.isEmpty(picName)) {
			return false;
		}
		if (!checkPicName(picName)) {
			ToastHelper.showShortToast(activity, "Assets中界面背景图片名称不合法");
			return false;
		}
		AssetManager am = activity.getAssets();
		InputStream is = null;
		Bitmap bitmap = null;
		BitmapDrawable bgDrawable = null;
		try {
			// A missing asset shows a toast and returns at once. Any other open error is only
			// printed, leaving is null for the check below.
			try {
				is = am.open(picName);
			} catch (FileNotFoundException e) {
				ToastHelper.showShortToast(activity, "Asstes中指定的背景文件不存在");
				return false;
			} catch (Throwable ta) {
				ta.printStackTrace();
			}
			if (is == null) {
				ToastHelper.showShortToast(activity, "读取Assets中的背景图片文件失败");
				return false;
			}
			if(is.available() > MAX_BG_PIC_FILE_LENGTH){
				ToastHelper.showShortToast(activity, "Assets中指定的图片文件过大");
				return false;
			}
			if (!checkAssetsPicStreamResolution(activity, is)) {
				return false;
			}
			// The key passed here equals the value stored in mBackgroundPicPath, so
			// onDestroyControl recycles the bitmap under the same key.
			bitmap = BackgroundBitmapManager.getAssetsBitmap(ASSEST_PIC_PATH_PREFIX + picName, is);
			if (bitmap != null) {
				bgDrawable = new BitmapDrawable(bitmap);
			}
			if (bgDrawable != null) {
				activity.getWindow().setBackgroundDrawable(bgDrawable);
			}
			mBackgroundPicPath = ASSEST_PIC_PATH_PREFIX + picName;
			intent.putExtra("ui_background_pictrue", mBackgroundPicPath);
			return true;
		} catch (Throwable e) {
			SdkLogger.logError(TAG, "init from bg error!", e);
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Throwable tt) {
					tt.printStackTrace();
				}
			}
		}
		return false;
	}

	@Override
	public boolean dispatchKeyEventControl(KeyEvent event) {
		return this.mOrigContol.dispatchKeyEventControl(event);
	}

	@Override
	public boolean dispatchTouchEventControl(MotionEvent ev) {
		return this.mOrigContol.dispatchTouchEventControl(ev);
	}

	@Override
	public int getRequestedOrientationControl() {
		return this.mOrigContol.getRequestedOrientationControl();
	}

	@Override
	public boolean hasWindowFocusControl() {
		return this.mOrigContol.hasWindowFocusControl();
	}

	@Override
	public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
		this.mOrigContol.onActivityResultControl(requestCode, resultCode, data);
	}

	@Override
	public void onApplyThemeResourceControl(Resources.Theme theme, int resid, boolean first) {
		this.mOrigContol.onApplyThemeResourceControl(theme, resid, first);
	}

	@Override
	public void onAttachedToWindowControl() {
		this.mOrigContol.onAttachedToWindowControl();
	}

	/**
	 * Unlike the other pass-throughs, errors from the wrapped back handler are caught and logged
	 * at debug level instead of propagating.
	 */
	@Override
	public void onBackPressedControl() {
		try{
			this.mOrigContol.onBackPressedControl();
		}catch (Throwable tr) {
			SdkLogger.logDebug(TAG, "onBackPressedControl error! ", tr.getLocalizedMessage());
			tr.printStackTrace();
		}
	}

	@Override
	public void onChildTitleChangedControl(Activity childActivity, CharSequence title) {
		this.mOrigContol.onChildTitleChangedControl(childActivity, title);

	}

	@Override
	public void onConfigurationChangedControl(Configuration newConfig) {
		this.mOrigContol.onConfigurationChangedControl(newConfig);
	}

	@Override
	public void onContentChangedControl() {
		this.mOrigContol.onContentChangedControl();
	}

	@Override
	public boolean onContextItemSelectedControl(MenuItem item) {
		return this.mOrigContol.onContextItemSelectedControl(item);
	}

	@Override
	public void onContextMenuClosedControl(Menu menu) {
		this.mOrigContol.onContextMenuClosedControl(menu);
	}

	@Override
	public void onCreateContextMenuControl(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		this.mOrigContol.onCreateContextMenuControl(menu, v, menuInfo);
	}

	/**
	 * The wrapped onCreate runs first and the background is applied afterwards, so a drawable
	 * found here replaces any window background set there.
	 */
	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		this.mOrigContol.onCreateControl(savedInstanceState);
		Activity activity = null;
		if (mOrigContol instanceof Activity) {
			activity = (Activity) mOrigContol;
		}
		if (activity == null) {
			return;
		}
		Intent intent = activity.getIntent();
		if (intent == null) {
			return;
		}
		initBackground(intent);
	}

	@Override
	public CharSequence onCreateDescriptionControl() {
		return this.mOrigContol.onCreateDescriptionControl();
	}

	/**
	 * Returns null without consulting the wrapped container, unlike the other callbacks.
	 */
	@Override
	public Dialog onCreateDialogControl(int id) {
		return null;
	}

	@Override
	public boolean onCreateOptionsMenuControl(Menu menu) {
		return this.mOrigContol.onCreateOptionsMenuControl(menu);
	}

	@Override
	public boolean onCreatePanelMenuControl(int featureId, Menu menu) {
		return this.mOrigContol.onCreatePanelMenuControl(featureId, menu);
	}

	@Override
	public View onCreatePanelViewControl(int featureId) {
		return this.mOrigContol.onCreatePanelViewControl(featureId);
	}

	@Override
	public boolean onCreateThumbnailControl(Bitmap outBitmap, Canvas canvas) {
		return this.mOrigContol.onCreateThumbnailControl(outBitmap, canvas);
	}

	@Override
	public View onCreateViewControl(String name, Context context, AttributeSet attrs) {
		return this.mOrigContol.onCreateViewControl(name, context, attrs);
	}

	/**
	 * Passes the call through first, then recycles the bitmap stored under mBackgroundPicPath. A
	 * background taken from the cache path is not recorded there and is not recycled here.
	 */
	@Override
	public void onDestroyControl() {
		this.mOrigContol.onDestroyControl();
		if(!TextUtils.isEmpty(mBackgroundPicPath)){
			BackgroundBitmapManager.recycleBitmap(mBackgroundPicPath);
		}
	}

	@Override
	public void onDetachedFromWindowControl() {
		this.mOrigContol.onDetachedFromWindowControl();
	}

	@Override
	public boolean onKeyDownControl(int keyCode, KeyEvent event) {
		return this.mOrigContol.onKeyDownControl(keyCode, event);
	}

	@Override
	public boolean onKeyLongPressControl(int keyCode, KeyEvent event) {
		return this.mOrigContol.onKeyLongPressControl(keyCode, event);
	}

	@Override
	public boolean onKeyMultipleControl(int keyCode, int repeatCount, KeyEvent event) {
		return this.mOrigContol.onKeyMultipleControl(keyCode, repeatCount, event);
	}

	@Override
	public boolean onKeyUpControl(int keyCode, KeyEvent event) {
		return this.mOrigContol.onKeyUpControl(keyCode, event);
	}

	@Override
	public void onLowMemoryControl() {
		this.mOrigContol.onLowMemoryControl();
	}

	@Override
	public boolean onMenuItemSelectedControl(int featureId, MenuItem item) {
		return this.mOrigContol.onMenuItemSelectedControl(featureId, item);
	}

	@Override
	public boolean onMenuOpenedControl(int featureId, Menu menu) {
		return this.mOrigContol.onMenuOpenedControl(featureId, menu);
	}

	/**
	 * Only passes the call through. The background is not recomputed from the new intent, because
	 * initBackground runs only from onCreateControl.
	 */
	@Override
	public void onNewIntentControl(Intent intent) {
		this.mOrigContol.onNewIntentControl(intent);
	}

	@Override
	public boolean onOptionsItemSelectedControl(MenuItem item) {
		return this.mOrigContol.onOptionsItemSelectedControl(item);
	}

	@Override
	public void onOptionsMenuClosedControl(Menu menu) {
		this.mOrigContol.onOptionsMenuClosedControl(menu);
	}

	@Override
	public void onPanelClosedControl(int featureId, Menu menu) {
		this.mOrigContol.onPanelClosedControl(featureId, menu);
	}

	@Override
	public void onPauseControl() {
		this.mOrigContol.onPauseControl();
	}

	@Override
	public void onPostCreateControl(Bundle savedInstanceState) {
		this.mOrigContol.onPostCreateControl(savedInstanceState);
	}

	@Override
	public void onPostResumeControl() {
		this.mOrigContol.onPostResumeControl();
	}

	@Override
	public void onPrepareDialogControl(int id, Dialog dialog) {
		this.mOrigContol.onPrepareDialogControl(id, dialog);
	}

	@Override
	public boolean onPrepareOptionsMenuControl(Menu menu) {
		return this.mOrigContol.onPrepareOptionsMenuControl(menu);
	}

	@Override
	public boolean onPreparePanelControl(int featureId, View view, Menu menu) {
		return this.mOrigContol.onPreparePanelControl(featureId, view, menu);
	}

	@Override
	public void onRestartControl() {
		this.mOrigContol.onRestartControl();
	}

	@Override
	public void onRestoreInstanceStateControl(Bundle savedInstanceState) {
		this.mOrigContol.onRestoreInstanceStateControl(savedInstanceState);
	}

	@Override
	public void onResumeControl() {
		this.mOrigContol.onResumeControl();
	}

	@Override
	public Object onRetainNonConfigurationInstanceControl() {
		return this.mOrigContol.onRetainNonConfigurationInstanceControl();
	}

	@Override
	public void onSaveInstanceStateControl(Bundle outState) {
		this.mOrigContol.onSaveInstanceStateControl(outState);
	}

	@Override
	public boolean onSearchRequestedControl() {
		return this.mOrigContol.onSearchRequestedControl();
	}

	@Override
	public void onStartControl() {
		this.mOrigContol.onStartControl();
	}

	@Override
	public void onStopControl() {
		this.mOrigContol.onStopControl();
	}

	@Override
	public void onTitleChangedControl(CharSequence title, int color) {
		this.mOrigContol.onTitleChangedControl(title, color);
	}

	@Override
	public boolean onTouchEventControl(MotionEvent event) {
		return this.mOrigContol.onTouchEventControl(event);
	}

	@Override
	public boolean onTrackballEventControl(MotionEvent event) {
		return this.mOrigContol.onTrackballEventControl(event);
	}

	@Override
	public void onUserInteractionControl() {
		this.mOrigContol.onUserInteractionControl();
	}

	@Override
	public void onUserLeaveHintControl() {
		this.mOrigContol.onUserLeaveHintControl();
	}

	@Override
	public void onWindowAttributesChangedControl(WindowManager.LayoutParams params) {
		this.mOrigContol.onWindowAttributesChangedControl(params);
	}

	@Override
	public void onWindowFocusChangedControl(boolean hasFocus) {
		this.mOrigContol.onWindowFocusChangedControl(hasFocus);
	}

	@Override
	public void overridePendingTransitionControl(int enterAnim, int exitAnim) {
		this.mOrigContol.overridePendingTransitionControl(enterAnim, exitAnim);
	}

}
