/*
 * Draws a title bar: a back button on the left and a centered title text. The first constructor
 * stores the activity and the insdkver string, loads resources and builds both parts. A back tap
 * is reported as "to_back_by_titlebar" to the OperaListener only if one has been set. setTitle
 * restyles the same TextView for each key.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

/**
 * 标题栏
 * 
 */
public class RegisterTitleBar extends FrameLayout {

	private Activity mContainer;

	private String mInSDKVer;

	private ResourceLoader mLoadResource;

	private TextView mTitle;

	private ResourceLoader mResource;

	private String inSDKVer;

	/**
	 * Optional; with no listener set, back taps do nothing.
	 */
	private RegisterMainLayout.OperaListener mListener;

	/**
	 * @param context
	 * @param insdkver
	 *            This value is NOT null.
	 */
	public RegisterTitleBar(Context context, String insdkver) {
		// mContainer must be set before initialize and initUI, since both pass it to
		// ResourceLoader and view constructors.
		super(context);

		mContainer = (Activity) context;
		mInSDKVer = insdkver;
		mLoadResource = ResourceLoader.getInstance(mContainer);

		// initialize must precede initUI, which uses mResource for the back button drawables.
		initialize();

		initUI();
	}

	private void initUI() {
		int padding;
		FrameLayout leftContainer = new FrameLayout(mContainer);
		LayoutParams fl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.CENTER_VERTICAL;
		addView(leftContainer, fl);
		int leftMargin = DeviceUtils.dpToPx(mContainer, 12.0F);
		leftContainer.setPadding(leftMargin, 0, 0, 0);
		padding = DeviceUtils.dpToPx(mContainer, 4.0F);
		ImageView backButton = new ImageView(mContainer);
		backButton.setPadding(padding, padding, padding, padding);
		backButton.setScaleType(ImageView.ScaleType.FIT_XY);
		mResource.setImageStateDrawables(backButton, 1073742124,
				1073742125, 0);
		LayoutParams layoutParams = new LayoutParams(DeviceUtils.dpToPx(mContainer, 20.0F),
				DeviceUtils.dpToPx(mContainer, 28.0F));
		layoutParams.gravity = Gravity.CENTER;
		leftContainer.addView(backButton, layoutParams);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mListener) {
					mListener.onOperation("to_back_by_titlebar", "", null);
				}
			}
		});
		LinearLayout centerContainer = new LinearLayout(mContainer);
		LayoutParams cc = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cc.gravity = Gravity.CENTER;
		centerContainer.setLayoutParams(cc);
		centerContainer.setGravity(Gravity.CENTER);
		TextView tv = new TextView(mContainer);
		tv.setGravity(Gravity.CENTER);
		// mTitle is assigned before setTitle is called two lines below, which writes to it.
		mTitle = tv;
		centerContainer.addView(tv);
		setTitle(StringResources.StringKey.page_title_reg);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				DeviceUtils.dpToPx(mContainer, 45.0F));
		layoutParams.gravity = Gravity.CENTER;
		addView(centerContainer, layoutParams);
	}

	/**
	 * Builds only the base FrameLayout; no back button or title view is created.
	 */
	public RegisterTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初始化参数
	 */
	private void initialize() {
		mResource = ResourceLoader.getInstance(mContainer);
	}

	public void setOperationListener(RegisterMainLayout.OperaListener listener) {
		mListener = listener;
	}

	/**
	 * page_title_reg gets dark gray, 16dp, fake-bold styling and shows the reg360account_dlg_title
	 * string rather than the page_title_reg one. Any other key shows its own string after
	 * setViewBackground(mTitle, 0), without changing color or size.
	 */
	public void setTitle(StringResources.StringKey titleKey) {
		if (titleKey == StringResources.StringKey.page_title_reg) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mTitle.setLayoutParams(lp);
			mTitle.setTextColor(0xff333333);
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
			mTitle.getPaint().setFakeBoldText(true);
			mTitle.setText(StringResources.getString(StringResources.StringKey.reg360account_dlg_title));
		} else {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mLoadResource.setViewBackground(mTitle, 0);
			mTitle.setText(StringResources.getString(titleKey));
			mTitle.setLayoutParams(lp);
		}
	}

}
