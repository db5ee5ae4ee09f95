package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.util.Log;
import android.widget.Button;

/**
 * A Button that takes a click listener only when the SDK's own code asked for it right before:
 * enableSetOnClickListener() and then confirmEnableSet() open the gate for one registration.
 */
public class CustButton extends Button {
	private static final String TAG = "CustButton";

	private boolean clickEnabled;
	private boolean clickConfirmed;

	public CustButton(Context context) {
		super(context);
	}

	public void enableSetOnClickListener() {
		clickEnabled = true;
	}

	public void confirmEnableSet() {
		clickConfirmed = clickEnabled;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		if (!clickConfirmed) {
			Log.w(TAG, "setOnClickListener refused");
			return;
		}
		clickEnabled = false;
		clickConfirmed = false;
		super.setOnClickListener(l);
	}
}
