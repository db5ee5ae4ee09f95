/*
 * Builds one fixed-height list row in code: an icon on the left, then a frame holding two stacked
 * single-line texts with a button pinned over its right edge, and a thin divider along the bottom.
 * The constructor sets the orientation flag first and then runs two build steps in order. The
 * first, addChildView, makes the horizontal container, and addCChildView fills it with the icon
 * and the content frame, whose text block and button come from the create* helpers. Children get
 * ResIds ids so that code holding the row can find them with findViewById and fill in the text and
 * images.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.suspend.ui.DrawableManager;
import com.qihoo.gamecenter.sdk.suspend.ui.ResIds;

public class PersonalListItemLayout extends FrameLayout{
	
	Context mContext;
	/**
	 * Must be assigned before addChildView runs, because createTitleLine reads it to choose the
	 * title's maximum width.
	 */
	boolean mLandScape=false;
	LinearLayout mLinearLayout;
	public PersonalListItemLayout(Context context) {
		this(context,false);
	}
	public PersonalListItemLayout(Context context,boolean landScape) {
		this(context,null, landScape);
	}

	public PersonalListItemLayout(final Context context, AttributeSet attrs,boolean landScape) {
		super(context, attrs);
		// With a null context the row stays an empty frame, with no layout params and no children,
		// so id lookups on it find nothing.
		if (context == null) {
			return;
		}
		mLandScape=landScape;
		mContext = context;
		// Uses AbsListView params because the row is meant to sit in a list, and its height is
		// fixed at 70dp whatever the content.
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 
				DeviceUtils.dpToPx(mContext, 70)));
		// Order matters here: the content goes in first and the divider last, so the FrameLayout
		// draws the divider on top of the content.
		addChildView();
		addBottomLineView();
	}
	public void addChildView(){
		mLinearLayout=new LinearLayout(mContext);
		mLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mLinearLayout.setPadding(DeviceUtils.dpToPx(mContext, 15), 0, DeviceUtils.dpToPx(mContext, 15), 0);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Fully transparent, so whatever background the row or the list has shows through.
		mLinearLayout.setBackgroundColor(Color.parseColor("#00000000"));
		addView(mLinearLayout);
		addCChildView();
	}
	public void addCChildView(){
		ImageView image = new ImageView(mContext);
		// The drawable set below is only the initial image; code that looks the row up by ID_ICON
		// can replace it.
		image.setId(ResIds.ID_ICON);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DeviceUtils.dpToPx(mContext, 50), DeviceUtils.dpToPx(mContext, 50));
		params.gravity = Gravity.CENTER_VERTICAL;
		params.setMargins(0,
				DeviceUtils.dpToPx(mContext, 10), DeviceUtils.dpToPx(mContext, 10),
				DeviceUtils.dpToPx(mContext, 10));
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageDrawable(DrawableManager.getInstance(mContext).getDrawable(67109214));
		// Index 0 puts the icon before the content frame, so it sits at the left edge inside the
		// 15dp padding.
		mLinearLayout.addView(image,0);
		FrameLayout frameLayout = new FrameLayout(mContext);
		frameLayout.setId(ResIds.ID_CONTENT);
		// MATCH_PARENT inside the horizontal container means the frame takes the width left after
		// the 50dp icon and its 10dp right margin.
		LinearLayout.LayoutParams gcParmas = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(gcParmas);
		View titleLayout = createContentTv();
		frameLayout.addView(titleLayout);
		View btn = createItemBtn();
		frameLayout.addView(btn);
		mLinearLayout.addView(frameLayout);
	}
	public View createContentTv(){
		LinearLayout contentTextLayout = new LinearLayout(mContext);
		FrameLayout.LayoutParams layoutParmas = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT,
				Gravity.CENTER_VERTICAL);
		// 75dp is the 60dp button width plus a 15dp gap, so long text is cut off before it reaches
		// the button.
		layoutParmas.rightMargin = DeviceUtils.dpToPx(mContext, 75);
		contentTextLayout.setLayoutParams(layoutParmas);
		contentTextLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentTextLayout.setOrientation(LinearLayout.VERTICAL);
		View line1= createTitleLine();
		contentTextLayout.addView(line1);
		View line2 = createCommLine();
		contentTextLayout.addView(line2);
		return contentTextLayout;
	}
	public View createTitleLine(){
		LinearLayout line1 = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		line1.setOrientation(LinearLayout.HORIZONTAL);
		line1.setLayoutParams(params);
		TextView titleTextView = new TextView(mContext);
		titleTextView.setId(ResIds.ID_TITLE);
		LinearLayout.LayoutParams titleTvparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleTvparams.rightMargin = DeviceUtils.dpToPx(mContext, 5);
		titleTextView.setLayoutParams(titleTvparams);
		titleTextView.setTextColor(0xFF333333);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,DeviceUtils.spToPx(mContext, 15));
		titleTextView.setMaxLines(1);
		// In landscape the title may grow to 220dp before it is ellipsized, and in portrait only
		// to 110dp. This leaves room for the flag image beside it.
		titleTextView.setMaxWidth(mLandScape?DeviceUtils.dpToPx(mContext, 220)
				:DeviceUtils.dpToPx(mContext, 110));
		titleTextView.setEllipsize(TextUtils.TruncateAt.END);

		ImageView vipFlag = new ImageView(mContext);
		vipFlag.setId(ResIds.ID_ARROW);
		LinearLayout.LayoutParams vipFlagParams = new LinearLayout.LayoutParams(
				DeviceUtils.dpToPx(mContext, 23),DeviceUtils.dpToPx(mContext, 11));
		vipFlagParams.gravity = Gravity.CENTER_VERTICAL;
		vipFlag.setLayoutParams(vipFlagParams);
		vipFlag.setScaleType(ImageView.ScaleType.FIT_XY);
		vipFlag.setImageDrawable(DrawableManager.getInstance(mContext).
				getDrawable(67109221));
		// Hidden by default and GONE, so it takes no space and the title stands alone until a
		// caller makes it visible.
		vipFlag.setVisibility(GONE);

		line1.addView(titleTextView);
		line1.addView(vipFlag);
		return line1;
	}
	public View createCommLine(){
		LinearLayout line2 = new LinearLayout(mContext);
		line2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		TextView title = new TextView(mContext);
		title.setId(ResIds.ID_COMM_TEXT);
		
		title.setLayoutParams(new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		title.setTextColor(0xFF666666);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 12));
		title.setMaxLines(1);
		title.setEllipsize(TextUtils.TruncateAt.END);
		line2.addView(title);
		return line2;
	}
	public View createItemBtn(){
		Button button = new Button(mContext);
		button.setId(ResIds.ID_BUTTON);
		FrameLayout.LayoutParams btnParmas = new FrameLayout.LayoutParams(
				DeviceUtils.dpToPx(mContext, 60), DeviceUtils.dpToPx(mContext, 30),
				Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		button.setLayoutParams(btnParmas);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0,  0, 0, 0);
		button.setTextColor(Color.parseColor("#FFFFFFFF"));
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 15));
		button.setText("查看");
        DrawableManager.getInstance(mContext).setDrawableBackground(
			button,
				201326946,
    			201326947,
    			201326946);
		return button;
	}
	public void addBottomLineView(){
		View line1 = new View(mContext);
		// The height of 2 is raw pixels, not dp. The 15dp side margins line the divider up with
		// the container's horizontal padding.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
		params.gravity = Gravity.BOTTOM;
		params.leftMargin=DeviceUtils.dpToPx(mContext, 15);
		params.rightMargin=DeviceUtils.dpToPx(mContext, 15);
		line1.setLayoutParams(params);
		line1.setBackgroundColor(0xFFF0F0F0);
		this.addView(line1);
	}
	
}
