/*
 * Shared layout constants and a single initialize(int) entry point; PayImgTextView picks its axis
 * from the orientation code and reverses child order when the code is negative.
 */
package com.qihoo.gamecenter.sdk.support.component;

public abstract interface DialogHost {
	public static final int MATCH_PARENT = -1;
	public static final int WRAP_CONTENT = -2;
	public static final float TEXT_SIZE_SP = 13.3F;
	public static final int ORIENTATION_VERTICAL = 65281;
	public static final int ORIENTATION_HORIZONTAL_END = 65282;
	public static final int ORIENTATION_HORIZONTAL = 0;

	public abstract void initialize(int orientation);
}
