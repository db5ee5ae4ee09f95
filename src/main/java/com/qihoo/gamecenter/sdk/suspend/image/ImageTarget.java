package com.qihoo.gamecenter.sdk.suspend.image;

import android.widget.ImageView;

/**
 * One pending display request in ImageLoader: the view to fill, whether it wants the round bitmap,
 * and whether a download was already submitted for it, so loadPending submits one download per
 * target.
 */
class ImageTarget {

	private boolean round;
	
	private boolean downloadExecuted = false;

	private ImageView view;

	public void setDownloadExecuted(boolean isDownloadExcuted) {
		this.downloadExecuted = isDownloadExcuted;
	}
	
	public boolean isDownloadExecuted(){
		return this.downloadExecuted;
	}
	
	public boolean isRound() {
		return round;
	}

	public void setRound(final boolean round) {
		this.round = round;
	}

	public ImageView getView() {
		return view;
	}

	public void setView(final ImageView view) {
		this.view = view;
	}
	
}
