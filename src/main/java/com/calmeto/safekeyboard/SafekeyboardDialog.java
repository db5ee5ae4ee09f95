/*
 * Shows a six-character password dialog with a native library behind it. The constructor copies a
 * per-ABI library from assets into the files directory, loads it through NativeJni, and records
 * the orientation. onCreate uses that orientation to size the window, and onClick handles key
 * presses. Key presses append to mPassword, and setPwdPoint mirrors its length as dots. The button
 * labelled 确认 passes mPassword to NativeJni.encrypt and hands the result to OnPasswordCallback.
 * setCustomView must come before show(), because onCreate reads mContentView. setPasswordCallback
 * must come before any close, confirm or cancel, because those call mCallback directly.
 */
package com.calmeto.safekeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SafekeyboardDialog extends Dialog implements OnTouchListener,
		OnClickListener {

	/**
	 * File name written into the files directory; it must match the path NativeJni.load builds, or
	 * the load finds nothing.
	 */
	private static final String SO = "safekeyboard.so";
	/**
	 * Asset file name under so/<abi>/, copied out and renamed to SO.
	 */
	private static final String LIB = "safekeyboard.lib";
	private static final float RAD = 10;
	private static final double RAD_1 = Math.sqrt(2.0);
	/**
	 * Evaluates to 10 × 6 × √2, about 84.85, and is passed to every gradient built here.
	 */
	private static final float RADIUS = (float) (RAD * 6.0 * RAD_1);
	/**
	 * Eight values, read by setCornerRadii as x/y pairs for the top-left, top-right, bottom-right
	 * and bottom-left corners; the TOP and BOTTOM variants round only one edge.
	 */
	private static final float[] RADII_ROUND = { RAD, RAD, RAD, RAD, RAD, RAD,
			RAD, RAD };
	private static final float[] RADII_ROUND_TOP = { RAD, RAD, RAD, RAD, 0, 0,
			0, 0 };
	private static final float[] RADII_ROUND_BOTTOM = { 0, 0, 0, 0, RAD, RAD,
			RAD, RAD };
	/**
	 * Row indexes into a colour table: createButtonBG uses row code for the fill and row code+1
	 * for the face, so NORMAL reads rows 1–2, PRESS rows 3–4 and DISABLE rows 5–6.
	 */
	private static final int BTN_NORMAL = 1;
	private static final int BTN_PRESS = 3;

	private static final int BTN_DISABLE = 5;
	/**
	 * Row 0 is the border gradient shared by every state. The table has seven rows, so all three
	 * button states fit.
	 */
	private static final int[][] grayColor = {
			{ 0xFF747384, 0xFF5A596C },
			{ 0xFFFFFFFF, 0xFFC9C8CF },
			{ 0xFFECECEE, 0xFFE7E7EA, 0xFFDFDFE3, 0xFFD9D9DD, 0xFFD5D5DA },
			{ 0xFF9F9EAA, 0xFF828192 },
			{ 0xFF757485, 0xFF787787, 0xFF7B7A8A, 0xFF8C8B9A, 0xFF9695A3 },
			{ 0xFFECECEE, 0xFFEDEDEF },
			{ 0xFFD4D4D9, 0xFFD8D8DD, 0xFFE0E0E3, 0xFFE7E7EA, 0xFFECECEE } };
	/**
	 * Only rows 0–4 exist, so the blue selector builds only its normal and pressed states from it
	 * and takes the disabled state from grayColor.
	 */
	private static final int[][] blueColor = {
			{ 0xFF338CCA, 0xFF0463A6 },
			{ 0xFFB0E2FB, 0xFF0581C1 },
			{ 0xFF54BEF4, 0xFF45B4ED, 0xFF2DA5E3, 0xFF1294D8, 0xFF038BD1 },
			{ 0xFF86C7E9, 0xFF1B8FCB },
			{ 0xFF028AD1, 0xFF1093D7, 0xFF2AA4E2, 0xFF46B5EE, 0xFF56BFF5 }, };
	/**
	 * 密码框原始数据
	 */
	private String mPassword = "";
	private OnPasswordCallback mCallback;
	/**
	 * Lets the first delete on a change-password dialog wipe the whole entry; onClick clears it
	 * after that delete.
	 */
	private boolean mIsFirst = true;
	/**
	 * Field initializers run after super(context), so the dialog's window already exists here.
	 */
	private Window mWindow = getWindow();
	private View mContentView;
	private int mButtonId = 0;

	/**
	 * A value of -1 marks a resource id the caller has not set.
	 */
	private int mLockResId = -1;
	private int mTopBgResId = -1;
	private int mBottomBgResId = -1;
	private int mPwdResId = -1;
	private int mPwdInputResId = -1;
	private int mNumberKeySelectorResId = -1;
	private int mDelKeySelectorResId = -1;
	private int mOkKeySelectorResId = -1;
	private int mCloseSelectorResId = -1;

	private int mNumberKeyColorSelectorResId = -1;
	private int mDelKeyColorSelectorResId = -1;
	private int mOkKeyColorSelectorResId = -1;

	private Context mContext;
	private Button mBtnClose;

	/**
	 * 密码六位输入框
	 */
	private ImageView[] mIvPwdPoint = new ImageView[6];
	/**
	 * 数字键
	 */
	private Button[] mBtnPwdKey = new Button[12];

	private int[][] mNumbers;
	private boolean mChangePwd;
	private boolean mIsPortrait = true;
	
	/**
	 * copyLib must run before NativeJni.load, since load reads the file that copyLib writes. Only
	 * landscape clears mIsPortrait; any other orientation value keeps the portrait default.
	 */
	public SafekeyboardDialog(Context context, boolean isRandom, boolean chagnePwd) {
		super(context);
		mContext = context;
		mChangePwd = chagnePwd;
		copyLib();
		NativeJni.load(context);
		int orientation = context.getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			mIsPortrait = false;
		}else if(orientation == Configuration.ORIENTATION_PORTRAIT){
			mIsPortrait = true;
		}
		initRandomNumber(isRandom);
	}

	/**
	 * Copies the library once. It returns early if SO is already listed, and also returns without
	 * copying if the listing throws, which includes a null listing.
	 */
	private void copyLib() {
		InputStream is = null;
		OutputStream os = null;
		try {
			String[] libs = mContext.getFilesDir().list();
			for (int i = 0; i < libs.length; i++) {
				String string = libs[i];
				if (string.equals(SO)) {
					return;
				}
			}
		} catch (Exception e) {
			return;
		}
		try {
			os = mContext.openFileOutput(SO, Context.MODE_PRIVATE);
			is = mContext.getAssets().open("so" + "/" + getCPU() + "/" + LIB);
			int len = -1;
			byte[] b = new byte[1024];
			while ((len = is.read(b)) != -1) {
				os.write(b, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Deletes a partly written file so the next construction does not find SO and skip the
			// copy.
			mContext.deleteFile(SO);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Matches the ABI by substring in a fixed order, so x86_64 yields "x86" and arm64-v8a falls
	 * through to "armeabi".
	 */
	private String getCPU() {
		String abi = Build.CPU_ABI;
		if (abi.contains("mips")) {
			return "mips";
		}
		if (abi.contains("x86")) {
			return "x86";
		}
		if (abi.contains("armeabi-v7a")) {
			return "armeabi-v7a";
		}
		return "armeabi";
	}

	private void initRandomNumber(boolean isRandom) {

	}

	/**
	 * 创建默认的黑色点
	 * 
	 * @return
	 */
	private GradientDrawable createBlackPoint() {
		// Two identical colours make the oval a solid dark gray.
		int colors[] = new int[] { Color.DKGRAY, Color.DKGRAY };
		GradientDrawable point = new GradientDrawable();
		point = new GradientDrawable(Orientation.TOP_BOTTOM, colors);
		point.setShape(GradientDrawable.OVAL);
		return point;
	}

	/**
	 * 蓝色按钮背景
	 * 
	 * @return
	 */
	private static StateListDrawable createBlueButtonSelector() {
		// StateListDrawable uses the first state that matches, so pressed comes first; otherwise a
		// pressed, enabled button would show its normal look.
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed },
				createButtonBG(blueColor, BTN_PRESS));
		selector.addState(new int[] { android.R.attr.state_enabled },
				createButtonBG(blueColor, BTN_NORMAL));
		selector.addState(new int[] { -android.R.attr.state_enabled },
				createButtonBG(grayColor, BTN_DISABLE));
		return selector;
	}

	/**
	 * 创建按钮背景
	 * 
	 * @return
	 */
	private static LayerDrawable createButtonBG(final int[][] codes, int code) {
		// Stacks three rounded layers: the border from row 0, the fill from row code, and the face
		// from row code+1. With BTN_PRESS = 3, rows 3 and 4 are used.
		GradientDrawable[] shapes = new GradientDrawable[3];

		shapes[0] = new GradientDrawable(Orientation.TOP_BOTTOM, codes[0]);
		shapes[0].setShape(GradientDrawable.RECTANGLE);
		shapes[0].setGradientRadius(RADIUS);
		shapes[0].setCornerRadii(RADII_ROUND);

		// 里边的底色
		shapes[1] = new GradientDrawable(Orientation.TOP_BOTTOM, codes[code]);
		shapes[1].setShape(GradientDrawable.RECTANGLE);
		shapes[1].setGradientRadius(RADIUS);
		shapes[1].setCornerRadii(RADII_ROUND);

		shapes[2] = new GradientDrawable(Orientation.TOP_BOTTOM,
				codes[(code + 1)]);
		shapes[2].setShape(GradientDrawable.RECTANGLE);
		shapes[2].setGradientRadius(RADIUS);
		shapes[2].setCornerRadii(RADII_ROUND);

		LayerDrawable layers = new LayerDrawable(shapes);
		// Layer insets are in pixels: the fill sits 1 px inside the border, and the face sits 2 px
		// in from the left and right, 4 px from the top and 3 px from the bottom.
		layers.setLayerInset(1, 1, 1, 1, 1);
		layers.setLayerInset(2, 2, 4, 2, 3);
		return layers;
	}

	@SuppressWarnings("deprecation")
	private StateListDrawable createCloseIcon(Activity activity) {
		// Decodes the two embedded PNG byte arrays with the target density set to the activity's
		// display densityDpi; pressed is added before enabled for the same first-match reason as
		// the button selectors.
		StateListDrawable selector = null;
		BitmapDrawable normal;
		BitmapDrawable press;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTargetDensity = metrics.densityDpi;
		normal = new BitmapDrawable(BitmapFactory.decodeByteArray(PngCloseNormal.PNG, 0,PngCloseNormal.PNG.length,
				options));
		press = new BitmapDrawable(BitmapFactory.decodeByteArray(PngClosePress.PNG, 0,PngClosePress.PNG.length,
				options));
		selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, press);
		selector.addState(new int[] { android.R.attr.state_enabled }, normal);
		return selector;
	}

	/**
	 * 创建对话框下部背景
	 * 
	 * @return
	 */
	private LayerDrawable createDialogBGBottom() {
		// Border layer plus a flat fill inset 1 px, rounded only on the bottom corners.
		GradientDrawable[] shapes = new GradientDrawable[2];

		shapes[0] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
				0xFF747384, 0xFF5A596C });
		shapes[0].setShape(GradientDrawable.RECTANGLE);
		shapes[0].setGradientRadius(RADIUS);
		shapes[0].setCornerRadii(RADII_ROUND_BOTTOM);

		// 里边的底色
		shapes[1] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
				0xFF9F9EAB, 0xFF9F9EAB });
		shapes[1].setShape(GradientDrawable.RECTANGLE);
		shapes[1].setGradientRadius(RADIUS);
		shapes[1].setCornerRadii(RADII_ROUND_BOTTOM);

		LayerDrawable layers = new LayerDrawable(shapes);
		layers.setLayerInset(1, 1, 1, 1, 1);
		return layers;
	}

	/**
	 * 创建对话框上部背景
	 * 
	 * @return
	 */
	private LayerDrawable createDialogBGTop() {
		GradientDrawable[] shapes = new GradientDrawable[2];

		// 最外层的
		shapes[0] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
				0xFFB3B3C3, 0xFFA2A2B2 });
		shapes[0].setShape(GradientDrawable.RECTANGLE);
		shapes[0].setGradientRadius(RADIUS);
		shapes[0].setCornerRadii(RADII_ROUND_TOP);

		// 里边底色
		shapes[1] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
				0xFFFAFAFA, 0xFFEDEDEF });
		shapes[1].setShape(GradientDrawable.RECTANGLE);
		shapes[1].setGradientRadius(RADIUS);
		shapes[1].setCornerRadii(RADII_ROUND_TOP);

		LayerDrawable layers = new LayerDrawable(shapes);
		// A bottom inset of 0 lets the fill run to the bottom edge, which has square corners here.
		layers.setLayerInset(1, 1, 1, 1, 0);// (index,left,top,right,bottom)
		return layers;
	}

	/**
	 * 灰色按钮背景
	 * 
	 * @return
	 */
	private static StateListDrawable createGrayButtonSelector() {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed },
				createButtonBG(grayColor, BTN_PRESS));
		selector.addState(new int[] { android.R.attr.state_enabled },
				createButtonBG(grayColor, BTN_NORMAL));
		selector.addState(new int[] { -android.R.attr.state_enabled },
				createButtonBG(grayColor, BTN_DISABLE));
		return selector;
	}

	/**
	 * 灰色按钮上面的字体颜色
	 * 
	 * @return
	 */
	private static ColorStateList createGrayButtonTextSelector() {
		// Text is white only while pressed; enabled and disabled share the same gray.
		return new ColorStateList(new int[][] { { android.R.attr.state_pressed },
				{ android.R.attr.state_enabled },
				{ -android.R.attr.state_enabled ,} },
				new int[] { Color.WHITE, 0xFF747384, 0xFF747384 });
	}

	/**
	 * 创建输入框背景
	 * 
	 * @return
	 */
	private LayerDrawable createInputBoxBG() {
		GradientDrawable[] shapes = new GradientDrawable[3];

		// 最外层的
		shapes[0] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
				0xFFB3B3C3, 0xFFA2A2B2 });
		shapes[0].setShape(GradientDrawable.RECTANGLE);
		shapes[0].setGradientRadius(RADIUS);
		shapes[0].setCornerRadii(RADII_ROUND);

		// 里边底色
		shapes[1] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
				0xFFDEDEE2, 0xFFF5F5F6 });
		shapes[1].setShape(GradientDrawable.RECTANGLE);
		shapes[1].setGradientRadius(RADIUS);
		shapes[1].setCornerRadii(RADII_ROUND);

		shapes[2] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
				0xFFFFFFFF, 0xFFFFFFFF });
		shapes[2].setShape(GradientDrawable.RECTANGLE);
		shapes[2].setGradientRadius(RADIUS);
		shapes[2].setCornerRadii(RADII_ROUND);

		LayerDrawable layers = new LayerDrawable(shapes);
		layers.setLayerInset(1, 1, 1, 1, 1);
		// The white face is inset 3 px from the left, right and bottom, and 6 px from the top, so
		// more of the fill shows above it.
		layers.setLayerInset(2, 3, 6, 3, 3);
		return layers;
	}

	private void initView() {
		
	}

	/**
	 * 提供自定义密码键盘需要 在调用的地方调用Dialog的show()方法前调用
	 * 
	 * @param resid1
	 *            上部分背景ResId
	 * @param resid2
	 *            下部背景ResId
	 */
	public void setBg(int resid1, int resid2) {
		this.mTopBgResId = resid1;
		this.mBottomBgResId = resid2;
	}

	/**
	 * 提供自定义密码键盘需要 在调用的地方调用Dialog的show()方法前调用
	 * 
	 * @param closeResId
	 *            安全键盘右上角关闭按钮 提供的ResId为一个StateList,带有默认和点击两种状态
	 */
	public void setCloseSelectorBg(int closeResId) {
		this.mCloseSelectorResId = closeResId;
	}

	/**
	 * 提供自定义密码键盘需要 在调用的地方调用Dialog的show()方法前调用
	 * 
	 * @param view
	 *            内容布局
	 */
	public void setCustomView(View view) {
		this.mContentView = view;
	}

	/**
	 * 提供自定义数字键颜色，删除键，确定键颜色
	 * 
	 * @param numResId
	 * @param delResId
	 * @param okResId
	 */
	public void setKeyColorSelector(int numResId, int delResId, int okResId) {
		this.mNumberKeyColorSelectorResId = numResId;
		this.mDelKeyColorSelectorResId = delResId;
		this.mOkKeyColorSelectorResId = okResId;
	}

	/**
	 * 提供自定义数字键背景，删除键，确定键背景 在调用的地方调用Dialog的show()方法前调用
	 * 
	 * @param numResId
	 * @param delResId
	 * @param okResId
	 */
	public void setKeySelector(int numResId, int delResId, int okResId) {
		this.mNumberKeySelectorResId = numResId;
		this.mDelKeySelectorResId = delResId;
		this.mOkKeySelectorResId = okResId;
	}

	/**
	 * 提供自定义密码键盘需要 在调用的地方调用Dialog的show()方法前调用
	 * 
	 * @param lockResId
	 *            安全键盘锁ResId
	 */
	public void setLock(int lockResId) {
		this.mLockResId = lockResId;
	}

	/**
	 * 设置回调
	 * 
	 * @param callback
	 */
	public void setPasswordCallback(OnPasswordCallback callback) {
		this.mCallback = callback;
	}

	/**
	 * 提供自定义密码键盘需要 在调用的地方调用Dialog的show()方法前调用
	 * 
	 * @param resid1
	 *            密码框背景ResId
	 * @param resid2
	 *            密码框输入框背景ResId
	 */
	public void setPwdBg(int resid1, int resid2) {
		this.mPwdResId = resid1;
		this.mPwdInputResId = resid2;
	}

	/**
	 * 空实现，屏蔽用户触屏事件
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every event passed to this listener.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView; Window throws if a feature is requested
		// after content is added.
		setDialogFeature();
		if (mContentView != null) {
			setContentView(mContentView);
		} else {
			initView();
		}
		// Width is 85% of the display in both orientations, and height is 55% in portrait or 45%
		// in landscape. For example, a 1080×1920 display gives 918×1056 in portrait.
		if(mIsPortrait){
			setDialogScale(0.85, 0.55);	//设置自定义的键盘的高度
		}else{
			setDialogScale(0.85, 0.45);
		}

	}
	
	/**
	 * 设置特征
	 */
	private void setDialogFeature() {
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the rounded drawables show their corners instead of
		// a rectangular frame.
		mWindow.setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 15 dp at density 1.5
     * gives 22.5 + 0.5 = 23.
     */
    public int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Divides by density and rounds the same way. For example, 23 px at density 1.5 gives 15.33 +
     * 0.5, which truncates to 15.
     */
    public int px2dip(float pxValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Uses scaledDensity, which includes the user's font size setting, rather than density.
     */
    public int px2sp(float pxValue) {
        final float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public int sp2px(float spValue) {
        final float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

	@Override
	public void cancel() {
		// The framework cancel runs first, then the callback, so onCancel fires after the dialog
		// has started closing.
		super.cancel();
		mCallback.onCancel();
	}

	/**
	 * 密码加密完成后的回调
	 * 
	 */
	public interface OnPasswordCallback {
		/**
		 * 关闭按钮点击事件的回调
		 */
		public void onCancel();

		/**
		 * 密码操作完成事件的回调
		 */
		public void onPasswordEncryptFinish(String md5, int length);
	}

	/**
	 * 计算dialog的大小
	 * 
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void setDialogScale(double widthscale, double heightscale) {
		// Uses the full display size and truncates each product to whole pixels before applying it
		// to the window.
		Display d = mWindow.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = mWindow.getAttributes();
		p.height = (int) (d.getHeight() * heightscale);
		p.width = (int) (d.getWidth() * widthscale);
		mWindow.setAttributes(p);
	}

	/**
	 * 设置密码框点的显示状态
	 * 
	 * @param count
	 */
	private void setPwdPoint(int count) {
		// count is the number of entered digits; dots 0 to count-1 are shown. The last key in
		// mBtnPwdKey is enabled only when all six dots show.
		for (int i = 0; i < mIvPwdPoint.length; i++) {
			if (i < count) {
				mIvPwdPoint[i].setVisibility(View.VISIBLE);
			} else {
				mIvPwdPoint[i].setVisibility(View.INVISIBLE);
			}
		}
		if (mIvPwdPoint[mIvPwdPoint.length - 1].getVisibility() == View.VISIBLE) {
			mBtnPwdKey[mBtnPwdKey.length - 1].setEnabled(true);
		} else {
			mBtnPwdKey[mBtnPwdKey.length - 1].setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		// The cast requires every view routed here to be a Button. Keys are then told apart by
		// their label text, except close, which is matched by reference.
		Button temp = (Button) v;
		if (v == mBtnClose) {
			dismiss();
			// dismiss does not call cancel(), so onCancel is reached once, here.
			mCallback.onCancel();
		} else if (temp.getText().toString().equals("确认")) {
			
			String mFinalPassword = NativeJni.encrypt(mPassword);
			mCallback.onPasswordEncryptFinish(mFinalPassword, mPassword.length());
			// Cleared after the callback so the same dialog instance starts empty if it is shown
			// again.
			mPassword = "";
			dismiss();
		} else if (temp.getText().toString().equals("删除")) {
			// On a change-password dialog, the first delete clears mPassword and hides every
			// dot. Later deletes remove one character each.
			if (mIsFirst && mChangePwd) {
				mPassword = "";
				setPwdPoint(0);
				mIsFirst = false;
			} else {
				if (mPassword.length() > 0) {
					mPassword = mPassword.substring(0, mPassword.length() - 1);
					setPwdPoint(mPassword.length());
				}
			}
		} else {
			// Key presses beyond six characters are dropped without changing the dots.
			if (mPassword.length() < mIvPwdPoint.length) {
				mPassword += temp.getText().toString();
				setPwdPoint(mPassword.length());
			}
		}
	}
}
