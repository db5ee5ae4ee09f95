/*
 * A full-size error overlay for a web page. It starts hidden as GONE and is clickable, so touches
 * on it do not fall through. A centred white card holds a logo, a fixed message, an editable tip
 * and a refresh button wired to the listener passed in. The show overloads set the tip, choose
 * whether the tip and button appear, and make the overlay visible; hide removes it from layout
 * again.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.drawable.DrawableResLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

public class WebviewErrPageView extends LinearLayout{
	
	private View.OnClickListener mReloadListener;
	private Button mRetryImageview;
	private TextView mTipsTextView;

	public WebviewErrPageView(Context context, OnClickListener reloadTask) {
		super(context);
		mReloadListener = reloadTask;
		final LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(vlp);
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);
		// Consumes taps so views under the overlay do not receive them.
		setClickable(true);
		initUI(context);
	}

	private void initUI(Context ctx){
		final int layBgColor = 0xFFFFFFFF;
		final LinearLayout layout = new LinearLayout(ctx);
		LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lParams);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		final int redpacketMinWidth = DeviceUtils.dpToPx(ctx,150);
		layout.setMinimumWidth(redpacketMinWidth);
		
		final int redpacketMinHeight = DeviceUtils.dpToPx(ctx,180);
		layout.setMinimumHeight(redpacketMinHeight);

		layout.setBackgroundColor(layBgColor);
		addView(layout);
		
		final ImageView logo = new ImageView(ctx);
		int logowidth = DeviceUtils.dpToPx(ctx, 67);
		int logoheight = DeviceUtils.dpToPx(ctx, 82);
		lParams = new LayoutParams(logowidth,logoheight,Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		logo.setLayoutParams(lParams);
		Drawable logoHotDrawable;
		// The logo resource id depends on the SDK version code. Both ids come from the same
		// bundled resource file.
		if(SDKVersion.SDK_NEW_VERSION_CODE < 792){
			logoHotDrawable = DrawableResLoader.loadDrawable(ctx, "360sdk_res/res_816.dat", 67108881);
		}else{
			logoHotDrawable = DrawableResLoader.loadDrawable(ctx, "360sdk_res/res_816.dat", 67109229);
		}
		logo.setImageDrawable(logoHotDrawable);
		logo.setScaleType(ImageView.ScaleType.FIT_XY);
		
		final TextView contentTextView = new TextView(ctx);
		LinearLayout.LayoutParams lParams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				DeviceUtils.dpToPx(ctx,18),Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		lParams3.setMargins(0, DeviceUtils.dpToPx(ctx,13), 0, DeviceUtils.dpToPx(ctx,6));
		contentTextView.setLayoutParams(lParams3);
		contentTextView.setText("您访问的页面无法显示");
		contentTextView.setTextColor(0xFF49BFF5);
		contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.7f);
		contentTextView.setGravity(Gravity.CENTER);
		
		mTipsTextView = new TextView(ctx);
		LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT
				,DeviceUtils.dpToPx(ctx,17),Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		lParams2.setMargins(0, 0, 0, DeviceUtils.dpToPx(ctx,14));
		mTipsTextView.setLayoutParams(lParams2);
		mTipsTextView.setText("请检查网络或刷新");
		mTipsTextView.setTextColor(0xFF666666);
		mTipsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
		mTipsTextView.setGravity(Gravity.CENTER);
		
		mRetryImageview = new Button(ctx);
		mRetryImageview.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams lParams4 = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(ctx, 100),
				DeviceUtils.dpToPx(ctx, 30),Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		mRetryImageview.setLayoutParams(lParams4);
		// The three ids give the enabled, pressed-or-focused and fallback backgrounds, in the
		// parameter order of loadViewBackgroundDrawable.
		loadViewBackgroundDrawable(ctx, mRetryImageview, 201326937, 201326938,
				201326937);
		mRetryImageview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
		mRetryImageview.setTextColor(0xFF49BFF5);
		mRetryImageview.setText("刷新");
		mRetryImageview.setGravity(Gravity.CENTER);
		
		// With a null listener the button stays but does nothing when tapped.
		if(null != mReloadListener){
			mRetryImageview.setOnClickListener(mReloadListener);
		}
		layout.addView(logo);
		layout.addView(contentTextView);
		layout.addView(mTipsTextView);
		layout.addView(mRetryImageview);
	}
	
	/**
	 * StateListDrawable uses the first entry that matches, so the order matters. Enabled and
	 * pressed, or enabled and focused, shows res1; enabled otherwise shows res; a disabled but
	 * focused view shows res1; everything else shows res2. If loading throws, the error is logged
	 * and the background stays unchanged.
	 */
	public static void loadViewBackgroundDrawable(Context ctx,View v,int res,int res1,int res2){
		try{
			Drawable d = DrawableResLoader.loadDrawable(ctx, "360sdk_res/res_816.dat",res);
			Drawable d1 = DrawableResLoader.loadDrawable(ctx, "360sdk_res/res_816.dat",res1);
			Drawable d2 = DrawableResLoader.loadDrawable(ctx, "360sdk_res/res_816.dat",res2);
			StateListDrawable sd = new StateListDrawable();
			sd.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },d1);
			sd.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused },d1);
			sd.addState(new int[] { android.R.attr.state_enabled }, d);
			sd.addState(new int[] { android.R.attr.state_focused }, d1);
			sd.addState(new int[] {}, d2);
			v.setBackgroundDrawable(sd);
		}catch(Exception e){
			SdkLogger.logError("tag_Webview",e.toString());
		}
	}
	
	public boolean isShowing(){
		return (this.getVisibility() == View.VISIBLE);
	}
	
	/**
	 * Changes only the tip line; the main message text is fixed.
	 */
	public void setViewTips(String content){
		mTipsTextView.setText(content);
	}
	
	public void show(String viewTips,boolean canReloadData){
		setViewTips(viewTips);
		show(canReloadData);
	}
	
	/**
	 * Visibility of the tip and button is set before the overlay itself is shown.
	 */
	public void show(boolean canReloadData){
		// These are hidden with INVISIBLE so the card keeps its size. A later show(true) makes
		// them visible again.
		if(!canReloadData){
			mTipsTextView.setVisibility(View.INVISIBLE);
			mRetryImageview.setVisibility(View.INVISIBLE);
		}else{
			mTipsTextView.setVisibility(View.VISIBLE);
			mRetryImageview.setVisibility(View.VISIBLE);
		}
		this.setVisibility(View.VISIBLE);
	}
	
	/**
	 * GONE takes the overlay out of layout, whereas the children are hidden with INVISIBLE.
	 */
	public void hide(){
		this.setVisibility(View.GONE);
	}

}
