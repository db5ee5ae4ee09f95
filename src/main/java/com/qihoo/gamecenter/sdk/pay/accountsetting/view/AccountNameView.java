/*
 * Builds a horizontal row showing a fixed caption followed by the current user's display account,
 * both vertically centred. The constructor creates both text views before calling refreshName, so
 * the name is filled in as soon as the row exists; callers can call refreshName again later to
 * re-read the account from CurrentUser.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

/* Row with a caption and the current account name. */
public class AccountNameView extends LinearLayout {

	private Context mContext;
	private ResourceLoader mResLoder;
	/**
	 * Holds the account name; refreshName writes into it, so initNameView must have created it
	 * first.
	 */
	private TextView mNameTextView;

	public AccountNameView(Context context) {
		super(context);
		mContext = context;
		mResLoder = ResourceLoader.getInstance(context);
		
		// Views are built before refreshName runs, so the first refresh already has a text view to
		// fill.
		initNameView();
		
		refreshName();
	}
	
	private void initNameView() {
		setOrientation(HORIZONTAL);
		mResLoder.setViewBackground(this, 0xC0000002);
		
		TextView titleView = new TextView(mContext);
		titleView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setText(StringResources.getString(StringKey.account_360_name));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 14.7F));
		titleView.setTextColor(0xFF4C4C4C);
		addView(titleView);
		
		mNameTextView = new TextView(mContext);
		mNameTextView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mNameTextView.setGravity(Gravity.CENTER_VERTICAL);
		// Long account names stay on one line and are shortened in the middle, keeping both the
		// start and the end visible.
		mNameTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		mNameTextView.setSingleLine(true);
		mNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 14.7F));
		mNameTextView.setTextColor(0xFFF66900);
		addView(mNameTextView);
	}
	
	/**
	 * Re-reads CurrentUser.getDisplayAccount() on every call, so the row shows any change made
	 * since it was built.
	 */
	public void refreshName() {
		if (mNameTextView != null) {
			mNameTextView.setText(CurrentUser.getDisplayAccount());
		}
	}
}
