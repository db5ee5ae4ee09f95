package com.qihoo.gamecenter.sdk.suspend.image;

import android.graphics.Bitmap;

/**
 * Carries a decoded bitmap with its url and round flag from the decoding thread to ImageLoader's
 * handler, which uses the url to find the waiting view.
 */
class ImageResult {

	private String url;

	private Bitmap bitmap;

	private boolean round;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getUrl() {
		return url;
	}

	public boolean isRound() {
		return round;
	}

	public void setBitmap(final Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setRound(final boolean round) {
		this.round = round;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

}
