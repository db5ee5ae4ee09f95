package com.qihoo.gamecenter.sdk.support.horselamp.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * A single-line TextView that always reports focus, so its MARQUEE ellipsize scrolls without the
 * view holding the real focus.
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
