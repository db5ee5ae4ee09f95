/*
 * Builds, entirely in code, a 320dp-wide panel titled as a registration success: a bold title over
 * a separator line, an account line with a hint, and two buttons side by side, with a close icon
 * pinned over the top-right corner. The constructor stores the callback and then builds the whole
 * view tree through createUI. Clicks on the close icon and on the left button all end in the
 * callback's onCancel, and the right button ends in onBindPhone. updateAccount fills in the
 * account text and relies on the TextView that createUI creates.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public class RandomAccountLoginFinishDialog extends RelativeLayout {

	/**
	 * Host-supplied receiver of the two outcomes. No click handler here hides the panel, so
	 * dismissing it is up to the implementation, for example by calling hide.
	 */
	public interface Callback2{
		public void onCancel();
		public void onBindPhone();
	}

	private static final String TAG = "RandomAccountRegisterFinishDialog";

	/**
	 * HTML template with a grey label and an orange value. Its single %s is filled by
	 * updateAccount.
	 */
	private static final String ACCOUNT_FMT = "<font color=\"#666666\">您的账号是：</font><font color=\"#fb6a00\">%s</font>";

	/**
	 * May be null. doCancel and doBindPhone check it, so with no callback a click only logs.
	 */
	private Callback2 mCallback;

	/**
	 * These three views are created inside the create* builders and matched by identity in
	 * mOnClick, so they must stay the same instances that get the listener.
	 */
	private ImageView mCloseButton;
	private CustButton mCancelButton;
	private CustButton mBindPhoneButton;

	private TextView mTvAccount;

	/**
	 * Formats the template and renders it through Html.fromHtml, so the colours come from the font
	 * tags rather than from setTextColor. A null account is printed by String.format as the text
	 * "null".
	 */
	public void updateAccount(String account){
		String content = String.format(ACCOUNT_FMT, account);
		mTvAccount.setText(Html.fromHtml(content));
	}

	/**
	 * Row of two 47dp-tall buttons. Each has width WRAP_CONTENT with weight 1f, so the space left
	 * after their text and the 4dp gap is split evenly between them.
	 */
	private View createButtonsLayout(Context context) {
		final int buttonHeight = DeviceUtils.dpToPx(context, 47);

		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		lp.topMargin = DeviceUtils.dpToPx(context, 20);
		linearLayout.setLayoutParams(lp);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		mCancelButton = new CustButton(context);
		LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				buttonHeight,
				1f
		);
		mCancelButton.setLayoutParams(cp);
		mCancelButton.enableSetOnClickListener();
		mCancelButton.confirmEnableSet();
		mCancelButton.setOnClickListener(mOnClick);
		mCancelButton.setTextColor(Color.WHITE);
		mCancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_14_7);
		mCancelButton.setText("稍后再说");
		ResourceLoader.getInstance(context).setViewBackgroundStates(mCancelButton, -1073741644,
				-1073741643, -1073741643);
		linearLayout.addView(mCancelButton);

		mBindPhoneButton = new CustButton(context);
		LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				buttonHeight,
				1f);
		bp.leftMargin = DeviceUtils.dpToPx(context, 4);
		mBindPhoneButton.setLayoutParams(bp);
		mBindPhoneButton.enableSetOnClickListener();
		mBindPhoneButton.confirmEnableSet();
		mBindPhoneButton.setOnClickListener(mOnClick);
		mBindPhoneButton.setTextColor(Color.WHITE);
		mBindPhoneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_14_7);
		mBindPhoneButton.setText("绑定手机");
		ResourceLoader.getInstance(context).setViewBackgroundStates(mBindPhoneButton, -1073741694,
				-1073741693, -1073741693);
		linearLayout.addView(mBindPhoneButton);
		return linearLayout;
	}

	/**
	 * The box is 42x37dp and the padding is 16+16 horizontal and 13+12 vertical. FIT_XY therefore
	 * stretches the icon into the remaining area of 10x12dp, while the whole 42x37dp box still
	 * takes clicks.
	 */
	private View createCloseButton(Context context) {
		mCloseButton = new ImageView(context);
		final int left = DeviceUtils.dpToPx(context, 16);
		final int right = DeviceUtils.dpToPx(context, 16);
		final int top = DeviceUtils.dpToPx(context, 13);
		final int bottom = DeviceUtils.dpToPx(context, 12);
		mCloseButton.setScaleType(ImageView.ScaleType.FIT_XY);
		mCloseButton.setPadding(left, top, right, bottom);
		LayoutParams lp = new LayoutParams(
				DeviceUtils.dpToPx(context, 42),
				DeviceUtils.dpToPx(context, 37));
		mCloseButton.setLayoutParams(lp);
		// The rules are added after setLayoutParams, but they still take effect because they
		// change the same params object, which is only read when the view is laid out.
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		lp.topMargin = 0;
		lp.rightMargin = 0;
		ResourceLoader.getInstance(context).setImageStateDrawables(mCloseButton, 1073741914, 1073741915, 1073741915);
		mCloseButton.setOnClickListener(mOnClick);
		return mCloseButton;
	}

	/**
	 * Vertical block with the account line, filled later by updateAccount, and a fixed red hint
	 * below it.
	 */
	private View createContentLayout(Context context) {
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = DeviceUtils.dpToPx(context, 20);
		linearLayout.setLayoutParams(lp);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		mTvAccount = new TextView(context);
		LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mTvAccount.setLayoutParams(tp);
		// Zero padding and no font padding make the 10dp top margin of the hint the real visible
		// gap between the two lines.
		mTvAccount.setPadding(0, 0, 0, 0);
		mTvAccount.setIncludeFontPadding(false);
		mTvAccount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_15);
		linearLayout.addView(mTvAccount);

		TextView textView = new TextView(context);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.topMargin = DeviceUtils.dpToPx(context, 10);
		textView.setLayoutParams(lp2);
		textView.setPadding(0, 0, 0, 0);
		textView.setIncludeFontPadding(false);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_12);
		textView.setTextColor(0xFFFF0707);
		textView.setText("绑定手机号码，可在忘记密码或账号被盗时找回！");
		linearLayout.addView(textView);

		return linearLayout;
	}

	private View createTitleLayout(Context context) {
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = DeviceUtils.dpToPx(context, 6);
		linearLayout.setLayoutParams(lp);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(context);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER_HORIZONTAL;
		title.setLayoutParams(lp1);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,LoginConfig.TEXT_SIZE_16);
		title.setTextColor(0xFF333333);
		title.getPaint().setFakeBoldText(true);
		title.setText("注册成功");
		linearLayout.addView(title);
		
		// separator line, height in raw pixels
		ImageView line = new ImageView(context);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				2);
		lp2.topMargin = DeviceUtils.dpToPx(context, 15);
		line.setLayoutParams(lp2);
		line.setScaleType(ImageView.ScaleType.FIT_XY);
		ResourceLoader.getInstance(context).setViewBackground(line, 1073742129);
		linearLayout.addView(line);

		return linearLayout;
	}
	
	/**
	 * The root is 320dp wide. The inner column is inset 15dp on top, left and right, and has 15dp
	 * of bottom padding. The title adds its own 6dp margin, so the title starts 21dp from the top.
	 */
	private void createUI(Context context) {
		final int mainWidth = DeviceUtils.dpToPx(context, 320);

		final LayoutParams lp = new LayoutParams(mainWidth, LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		
		Drawable mainBg = ResourceLoader.getInstance(context).loadDrawable(-1073741661);
		setBackgroundDrawable(mainBg);
		
		LinearLayout llMain = new LinearLayout(context);
		LayoutParams llp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		final int mainPad = DeviceUtils.dpToPx(context, 15);
		llp.topMargin = llp.rightMargin = llp.leftMargin = mainPad;
		llMain.setLayoutParams(llp);
		llMain.setPadding(0, 0, 0, DeviceUtils.dpToPx(context, 15));
		llMain.setOrientation(LinearLayout.VERTICAL);

		llMain.addView(createTitleLayout(context));
		llMain.addView(createContentLayout(context));
		llMain.addView(createButtonsLayout(context));

		addView(llMain);
		// The close icon is added after the column, so it is drawn above it where the two overlap
		// at the top-right corner.
		addView(createCloseButton(context));
	}

	/**
	 * The UI is built inside the constructor, so every view field is set before the caller gets
	 * the instance.
	 */
	public RandomAccountLoginFinishDialog(Activity context, Callback2 callback) {
		super(context);
		mCallback = callback;
		createUI(context);
	}
	
	private void doCancel(){
		SdkLogger.logDebug(TAG, "doCancel entry!");
		if(mCallback != null){
			mCallback.onCancel();
		}
	}

	private void doBindPhone(){
		SdkLogger.logDebug(TAG, "doBindPhone entry!");
		if(mCallback != null){
			mCallback.onBindPhone();
		}
	}
	
	/**
	 * This is an instance field initializer, which runs before the constructor body. The listener
	 * is therefore already set when createUI passes it to the buttons.
	 */
	private OnClickListener mOnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Compares by reference. Any other view that reaches this listener is ignored.
			if(mCancelButton == v || mCloseButton == v){
				doCancel();
			}else if(mBindPhoneButton == v){
				doBindPhone();
			}
		}
	};

	/**
	 * Lets the host send the back key down the same path as the close icon and the left button.
	 */
	public void onBackCancel() {
		doCancel();
	}
	
	/**
	 * GONE removes the panel from layout without notifying the callback.
	 */
	public void hide() {
		setVisibility(View.GONE);
	}

}
