package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.Context;
import android.widget.ImageView;

/**
 * The skin picture laid over the personal centre (ActivityPersonalLayout's floating layer).
 */
public class FloatingImageView extends ImageView {

	public FloatingImageView(Context context) {
		super(context);
	}
}
