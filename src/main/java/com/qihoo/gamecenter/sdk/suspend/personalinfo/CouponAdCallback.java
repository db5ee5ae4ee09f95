package com.qihoo.gamecenter.sdk.suspend.personalinfo;

import com.qihoo.gamecenter.sdk.suspend.personalinfo.entity.CouponAdResult;

public interface CouponAdCallback {
	/** Runs on the loader's calling thread; null when the fetch or the parse failed. */
	void onResult(CouponAdResult result);
}
