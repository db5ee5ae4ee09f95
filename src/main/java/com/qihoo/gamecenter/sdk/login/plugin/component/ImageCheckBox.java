/*
 * An ImageView that works as a two-state check box. Each click flips its checked flag and swaps
 * its background through the resource loader. The click is then forwarded to any listener the
 * caller registered.
 */
package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;

public class ImageCheckBox extends ImageView {

	private static final int CHECKED_DRAWABLE = 0x40000024;
	private static final int UNCHECKED_DRAWABLE = 0x40000023;

	private boolean mIsChecked = false;
	private ResourceLoader mResLoader;

	private OnClickListener mOutOnClickListener = null;
	/**
	 * Installed as the real click listener in init. The toggle runs before the caller's listener,
	 * so that listener already sees the new state.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			setChecked(!mIsChecked);

			if (mOutOnClickListener != null) {
				mOutOnClickListener.onClick(v);
			}
		}
	};

	public ImageCheckBox(Context context) {
		super(context);
		init();
	}

	private void init() {
		mResLoader = ResourceLoader.getInstance(getContext());
		super.setOnClickListener(mOnClickListener);
		setScaleType(ScaleType.FIT_XY);
	}

	public boolean isChecked() {
		return mIsChecked;
	}

	public void setChecked(boolean isCheacked) {
		mIsChecked = isCheacked;
		if (isCheacked) {
			mResLoader.setViewBackgroundStates(this, CHECKED_DRAWABLE, 0, 0);
		} else {
			mResLoader.setViewBackgroundStates(this, UNCHECKED_DRAWABLE, 0, 0);
		}
	}

	/**
	 * Stores the caller's listener instead of replacing the internal one, which keeps the toggle
	 * working.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		mOutOnClickListener = l;
	}

}
