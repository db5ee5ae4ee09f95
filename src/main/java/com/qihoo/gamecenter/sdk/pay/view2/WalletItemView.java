/*
 * Builds one row of the wallet menu list: a 45dp-high text label across the row and an image
 * pinned to the right edge, centered vertically. MenuItem2 pairs a menu code with its display
 * text. updateui shows only the text, while the list's click handler reads the code to choose what
 * to open.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public class WalletItemView extends RelativeLayout {
	private ImageView mImage;
	private TextView navItemText;
	private Context mContext;
	private ResourceLoader mResLoader;
	public WalletItemView(Context context) {
		super(context);
		// Uses AbsListView.LayoutParams because the row is placed in a ListView; it spans the full
		// width and wraps its height.
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The 10dp right padding plus the image's 10dp right margin keeps the image 20dp from the
		// row's right edge.
		setPadding(0,0,DeviceUtils.dpToPx(context, 10),0);
		setGravity(Gravity.CENTER_VERTICAL);
		this.mContext = context;
		mResLoader = ResourceLoader.getInstance(mContext);
		navItemText = new TextView(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,DeviceUtils.dpToPx(mContext, 45));
		navItemText.setLayoutParams(lp);
        navItemText.setTextColor(0xff333333);
        navItemText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext,16));
        navItemText.setGravity(Gravity.CENTER_VERTICAL);
        addView(navItemText);
        
		RelativeLayout.LayoutParams btn_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		btn_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		btn_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		btn_params.rightMargin = DeviceUtils.dpToPx(mContext, 10);
		// Added after the full-width label, so the image draws over the label's right end.
		mImage = new ImageView(mContext);
		mImage.setLayoutParams(btn_params);
        mResLoader.setViewBackground(mImage, 1073742082);
        addView(mImage);
	}
	/**
	 * Only the description is shown; the menu code never appears in the row.
	 */
	public void updateui(MenuItem2 mMenuItem) {
		navItemText.setText(mMenuItem.getMenuDesc());
	}
	/**
	 * Mutable pair; the setters let an item be relabeled or recoded in place.
	 */
	public static class MenuItem2 {
		private String menuCode;
		private String menuDesc;
		public MenuItem2(String menuCode, String menuDesc){
			this.menuCode = menuCode;
			this.menuDesc = menuDesc;
		}

		public String getMenuCode() {
			return this.menuCode;
		}
		public String getMenuDesc() {
			return this.menuDesc;
		}
		public void setMenuCode(String code) {
			this.menuCode = code;
		}
		public void setMenuDesc(String desc) {
			this.menuDesc = desc;
		}
	}
}
