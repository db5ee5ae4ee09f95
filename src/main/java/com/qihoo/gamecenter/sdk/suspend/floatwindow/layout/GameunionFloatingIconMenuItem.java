/*
 * Builds one menu slot: a vertical LinearLayout with a 53 by 69 dp icon frame above a text label.
 * The icon frame holds the icon image, inset by margins, and a 10dp red dot in its top-right
 * corner that starts INVISIBLE. The label starts GONE and gets a background drawable from packed
 * resources. No image or text is set here. Every slot reuses the same three child ids, so a lookup
 * has to start from one slot view and not from the whole menu.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.drawable.DrawableResLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.suspend.ui.ResIds;

public class GameunionFloatingIconMenuItem extends FrameLayout {

	public GameunionFloatingIconMenuItem(Context context) {
		this(context, null);
	}

	public GameunionFloatingIconMenuItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GameunionFloatingIconMenuItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Both menu classes overwrite this id and these match-parent params right after
		// construction with a per-slot id and wrap-content, top-left params.
		this.setId(ResIds.menuItemRoot);
		FrameLayout.LayoutParams flp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT|Gravity.TOP);
		this.setLayoutParams(flp);
		
		View floatingItem = creatChildView(context);
		addView(floatingItem); 
		
	}

	public View creatChildView(Context ctx) {
		LinearLayout objMenuItem = new LinearLayout(ctx);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0F);
		objMenuItem.setLayoutParams(llp);
		objMenuItem.setOrientation(LinearLayout.VERTICAL);
		
		FrameLayout layoutIcon = new FrameLayout(ctx);
		FrameLayout.LayoutParams flp_0 = new LayoutParams(DeviceUtils.dpToPx(ctx, 53), DeviceUtils.dpToPx(ctx, 69),Gravity.CENTER);
		layoutIcon.setLayoutParams(flp_0);
		
		ImageView objIcon = new ImageView(ctx);
		objIcon.setId(ResIds.menuItemIcon);
		FrameLayout.LayoutParams flp_1 =new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// Margins of 4dp on each side, 5dp on top and 3dp at the bottom leave the image a 45 by 61
		// dp area inside the 53 by 69 dp frame.
		flp_1.bottomMargin= DeviceUtils.dpToPx(ctx, 3);
		flp_1.leftMargin = DeviceUtils.dpToPx(ctx, 4);
		flp_1.rightMargin= DeviceUtils.dpToPx(ctx, 4);
		flp_1.topMargin= DeviceUtils.dpToPx(ctx, 5); 
		objIcon.setLayoutParams(flp_1);
		objIcon.setPadding(0, 0, 0, 0);
		objIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		objIcon.setBackgroundColor(Color.parseColor("#00000000"));
		layoutIcon.addView(objIcon);
		
		ImageView imgRedDot = new ImageView(ctx);
		imgRedDot.setId(ResIds.menuItemRedDot);
		
		// The dot sits 9dp from the top and 3dp from the right, so its 10dp square overlaps the
		// top-right corner of the image, which starts 5dp down and 4dp in.
		FrameLayout.LayoutParams flp_2 =new FrameLayout.LayoutParams( DeviceUtils.dpToPx(ctx, 10),  DeviceUtils.dpToPx(ctx, 10), Gravity.RIGHT | Gravity.TOP);
		flp_2.bottomMargin = 0;
		flp_2.topMargin = DeviceUtils.dpToPx(ctx, 9);
		flp_2.leftMargin = 0;
		flp_2.rightMargin= DeviceUtils.dpToPx(ctx, 3);
		imgRedDot.setLayoutParams(flp_2);
		imgRedDot.setBackgroundColor(Color.parseColor("#00000000"));
		// Same resource file and id as the red dot in GameunionFloatingIconLayout, so both dots
		// share one image.
		imgRedDot.setImageDrawable(DrawableResLoader.readResBytes(ctx, "360sdk_res/res_816.dat", 1157628003));
		imgRedDot.setVisibility(View.INVISIBLE);
		layoutIcon.addView(imgRedDot);
		
		objMenuItem.addView(layoutIcon);
		
		TextView tvText = new TextView(ctx);
		tvText.setId(ResIds.menuItemText);
		// The 36dp width plus 2dp margins on each side gives a 40dp column, centred under the
		// wider 53dp icon frame.
		LinearLayout.LayoutParams llp_0 =new LinearLayout.LayoutParams(DeviceUtils.dpToPx(ctx, 36),  ViewGroup.LayoutParams.WRAP_CONTENT);
		llp_0.gravity = Gravity.CENTER;
		llp_0.setMargins(DeviceUtils.dpToPx(ctx, 2), 0, DeviceUtils.dpToPx(ctx, 2), 0);
		tvText.setGravity(Gravity.CENTER);
		tvText.setLayoutParams(llp_0);
		tvText.setTextColor(Color.WHITE);
		tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(ctx, 12));
		
		Drawable bg = DrawableResLoader.readResBytes(ctx, "360sdk_res/res_816.dat", 201326941);
		tvText.setBackgroundDrawable(bg);
		// Starts GONE, so a slot without a label is only as tall as its icon frame until the label
		// is made visible.
		tvText.setVisibility(View.GONE);
		objMenuItem.addView(tvText);
		
		return objMenuItem;
	}
}
