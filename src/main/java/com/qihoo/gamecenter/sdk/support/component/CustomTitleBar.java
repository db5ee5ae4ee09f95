/*
 * Builds a dark title bar: a 42dp-wide back area pinned left and a centred bold white title. Only
 * the single-argument constructor builds the views, calling initialize before initUI because
 * initUI uses the mResource that initialize loads. Tapping the back area calls the registered
 * BackPressedListener, or finishes the host Activity when none is set. setTitle replaces the
 * default title text.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

/**
 * 标题栏
 */
public class CustomTitleBar extends FrameLayout{

    private BackPressedListener mBackListener;
    private RelativeLayout mTitleLeftContainer;
    private ImageView mTitleLeftImg;
	private TextView mTitle;
    private Activity mContainer;
    private ResourceLoader mResource;

	/**
	 * This constructor builds no child views and loads no resources, so mTitle stays null and
	 * setTitle cannot be used on such an instance.
	 */
	public CustomTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTitleBar(Context container) {
		super(container);
		this.mContainer = (Activity) container;
		initialize();
        initUI();
	}
	
	private void initUI(){
        // Padding is 0 on the left, 3dp top and bottom, and 6dp on the right.
        setPadding(0,DeviceUtils.dpToPx(mContainer, 3),DeviceUtils.dpToPx(mContainer, 6),DeviceUtils.dpToPx(mContainer, 3));
        RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(mContainer, 42), ViewGroup.LayoutParams.MATCH_PARENT);
        leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        mTitleLeftContainer = new RelativeLayout(mContainer);
        mTitleLeftContainer.setLayoutParams(leftLayoutParams);
        RelativeLayout.LayoutParams leftImageLayoutParams = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(mContainer, 12), DeviceUtils.dpToPx(mContainer, 20));
        leftImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        mTitleLeftImg = new ImageView(mContainer);
        mTitleLeftImg.setLayoutParams(leftImageLayoutParams);
        mTitleLeftImg.setScaleType(ImageView.ScaleType.FIT_XY);
        // Three drawable ids for the icon's states; the second id is used for both the second and
        // third state.
        mResource.setImageStateDrawables(mTitleLeftImg, 
        				1073741902, 
        				1073741903, 
        				1073741903);
        mTitleLeftContainer.addView(mTitleLeftImg);
        // The listener sits on the whole 42dp container rather than the 12x20dp icon, so the tap
        // target is larger than the image.
        mTitleLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A registered listener fully replaces the default finish, letting the host
                // intercept back navigation.
                if(mBackListener != null){
                    mBackListener.onBackPressed();
                }else{
                    mContainer.finish();
                }
            }
        });
        addView(mTitleLeftContainer);
        
        LinearLayout center = new LinearLayout(mContainer);
        // These 45dp params are discarded: the addView call below passes its own params, giving
        // wrap-content width, 34dp height and centre gravity.
        center.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 45)));
        center.setGravity(Gravity.CENTER);
        ImageView centerImage = new ImageView(mContainer);
        int imgSize = DeviceUtils.dpToPx(mContainer, 18);
        centerImage.setLayoutParams(new FrameLayout.LayoutParams(imgSize, imgSize));
        centerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        centerImage.setBackgroundDrawable(mResource.loadDrawable(1073742120));

        TextView centerTextView = new TextView(mContainer);
        centerTextView.setGravity(Gravity.CENTER);
        centerTextView.setTextColor(Color.WHITE);
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 20));
        centerTextView.setTypeface(Typeface.DEFAULT_BOLD);

        // Default text comes from the page_title_reg string key until setTitle overrides it.
        centerTextView.setText(StringResources.getString(StringKey.page_title_reg));

        mTitle = centerTextView;
        center.addView(mTitle);

        FrameLayout.LayoutParams centerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DeviceUtils.dpToPx(mContainer, 34));
        centerLayoutParams.gravity = Gravity.CENTER;

        addView(center, centerLayoutParams);

	}
	
	
	private void initialize() {
		mResource = ResourceLoader.getInstance(mContainer);
		// Opaque ARGB colour with full alpha.
		setBackgroundColor(0xFF383736);
	}
	
	public void setOnBackPressedListener(BackPressedListener l){
		// Passing null restores the default of finishing the Activity.
		mBackListener = l;
	}
	
	
	/**
	 * 设置标题
	 * @param text 标题文字
	 */
	public void setTitle(String text) {
		mTitle.setText(text);
	}
	
	public interface BackPressedListener {
		public void onBackPressed();
	}
}
