/*
 * Vertical tile with a 50dp image centered above a small grey caption. Its weight of 1 makes tiles
 * in the same horizontal row share the width equally.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.pay.component.PayViewInitializer;

public class WalletLinear extends LinearLayout implements PayViewInitializer {
	private Context mContext;
	private ImageView mImage;
	private TextView mText;
	/**
	 * Creates the children without attaching them; the getters let callers fill them before or
	 * after initialize.
	 */
	public WalletLinear(Context context) {
		super(context);
		this.mContext = context;
		mImage = new ImageView(mContext);
		mText  = new TextView(mContext);
	}
	
	public ImageView getImageView() {
		return mImage;
	}
	public TextView getTextView() {
		return mText;
	}

	@Override
	public void initialize(int orientation) {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1.0f);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(lp);

		LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 50),DeviceUtils.dpToPx(mContext, 50));
		lpImage.gravity = Gravity.CENTER_HORIZONTAL;
		mImage.setLayoutParams(lpImage);
		addView(mImage);
		
		LayoutParams lpText = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lpText.topMargin = DeviceUtils.dpToPx(mContext, 5);
		lpText.gravity = Gravity.CENTER_HORIZONTAL;
		mText.setLayoutParams(lpText);
		mText.setTextColor(0xff666666);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 12));
		addView(mText);
	}
}
