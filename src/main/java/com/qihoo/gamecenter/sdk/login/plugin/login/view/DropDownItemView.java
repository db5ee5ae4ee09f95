/*
 * Renders one row of an account dropdown: a check mark on the left, the user name in the middle, a
 * delete icon on the right, and a 1px divider along the bottom. The row height is a static value
 * computed once from 40dp, so other code can ask for it through getItemHeight without building a
 * row. A row is filled by calling updateUi for its position, which sets the name, marks the
 * selected account, shows the divider on every row but the last, and sets the listener that the
 * delete icon reports to.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public class DropDownItemView extends RelativeLayout {

	/**
	 * -1 means not yet computed. After the first call to initItemHeight, the pixel value from that
	 * first context is kept for every later row.
	 */
	private static int sItemHeight = -1;

    public static interface DeleteUserListener {
        public void onDeleteUser(String username);
    }

	private String mUserName;

	private TextView mTextView;
	private ImageView mCheckView;
	private ImageView mDelView;
	private TextView mDividerView;

    private DeleteUserListener mDeleteUserListener;

	private ResourceLoader mLoadResource;

	/**
	 * Initializes the height on demand, so it works before any row exists.
	 */
	public static int getItemHeight(Context context) {
		initItemHeight(context);
		return sItemHeight;
	}

	public static void initItemHeight(Context context) {
		if (sItemHeight < 0) {
			sItemHeight = DeviceUtils.dpToPx(context, 40);
		}
	}

	public DropDownItemView(Context context, String inSDKVer) {
		super(context);

		initItemHeight(context);
		mLoadResource = ResourceLoader.getInstance(context);

		// AbsListView layout params give the row a fixed height as a list child.
		setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, sItemHeight));
		setGravity(Gravity.CENTER_VERTICAL);

		int pad = DeviceUtils.dpToPx(context, 8);

		final int checkViewSize = DeviceUtils.dpToPx(context, 14);
		LayoutParams lp = new LayoutParams(checkViewSize, checkViewSize);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lp.leftMargin = pad;
		mCheckView = new ImageView(context);
		// The check and delete views get ids so the text view's RIGHT_OF and LEFT_OF rules can
		// anchor to them.
		mCheckView.setId(FindPwdViewId.CHECK_VIEW_ID.ordinal());
		mCheckView.setLayoutParams(lp);
		mCheckView.setScaleType(ImageView.ScaleType.FIT_XY);
		mCheckView.setImageDrawable(mLoadResource.loadDrawable(1073741860));
		// INVISIBLE rather than GONE keeps the 14dp space, so names line up whether or not they
		// are checked.
		mCheckView.setVisibility(View.INVISIBLE);
		addView(mCheckView);

		final int delViewSize = DeviceUtils.dpToPx(context, 32);
		LayoutParams lp2 = new LayoutParams(delViewSize, delViewSize);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		mDelView = new ImageView(context);
		mDelView.setId(FindPwdViewId.DEL_VIEW_ID.ordinal());
		mDelView.setScaleType(ImageView.ScaleType.FIT_XY);
		mDelView.setLayoutParams(lp2);
		mDelView.setImageDrawable(mLoadResource.loadDrawable(1073741926));
		// mUserName is read at click time, so the callback gets the name from the most recent
		// updateUi call. Nothing happens if no listener is set.
		mDelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDeleteUserListener != null) {
					mDeleteUserListener.onDeleteUser(mUserName);
				}
			}
		});
		// 8dp padding on each side of the 32dp box leaves a 16dp icon and enlarges the tap area
		// around it.
		mDelView.setPadding(pad, pad, pad, pad);
		addView(mDelView);

		// The name fills the space between the two icons. Middle ellipsizing keeps both ends of a
		// long name visible.
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lp1.addRule(RelativeLayout.RIGHT_OF, FindPwdViewId.CHECK_VIEW_ID.ordinal());
		lp1.addRule(RelativeLayout.LEFT_OF, FindPwdViewId.DEL_VIEW_ID.ordinal());
		lp1.rightMargin = pad;
		lp1.leftMargin = pad;
		mTextView = new TextView(context);
		mTextView.setSingleLine(true);
		mTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		mTextView.setLayoutParams(lp1);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_13_3);
		mTextView.setTextColor(0xFF51B713);
		mTextView.setClickable(false);
		mTextView.setIncludeFontPadding(false);
		addView(mTextView);

		// The divider is 1 raw pixel high, not 1dp.
		LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mDividerView = new TextView(context);
		mDividerView.setLayoutParams(lp3);
		mLoadResource.setViewBackground(mDividerView, -1073741664);
		mDividerView.setVisibility(View.GONE);
		addView(mDividerView);
	}
	
	/**
	 * A null listener is ignored, so the previous one stays in place.
	 */
	public void setDeleteUserName(DeleteUserListener listener){
        if(listener != null) {
            this.mDeleteUserListener = listener;
        }
	}

	public void updateUi(String userName, String selected, DeleteUserListener mDeleteUserListener, int pos, int count) {
        setDeleteUserName(mDeleteUserListener);

		mUserName = userName;

		// userName must be non-null because it is the receiver of equals; selected may be null and
		// simply matches nothing.
		if (userName.equals(selected)) {
			mTextView.setTextColor(0xFF51B713);
			mTextView.setText(userName);
			mCheckView.setVisibility(View.VISIBLE);
		}  else {
			mTextView.setText(userName);
			mTextView.setTextColor(0xFF000000);
			mCheckView.setVisibility(View.INVISIBLE);
		}

        // The divider shows when pos is at most count-2. With count 3, positions 0 and 1 get a
        // divider and position 2 does not; a single row never gets one.
        if(count >= 2) {
            if(pos <= count - 2) {
                mDividerView.setVisibility(View.VISIBLE);
            } else {
                mDividerView.setVisibility(View.GONE);
            }
        } else {
            mDividerView.setVisibility(View.GONE);
        }
	}
}
