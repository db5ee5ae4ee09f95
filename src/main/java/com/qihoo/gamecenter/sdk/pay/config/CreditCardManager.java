package com.qihoo.gamecenter.sdk.pay.config;

import android.content.Intent;
import android.view.View;

/**
 * A pay screen driven by its hosting activity: it gives its content view and receives the
 * activity's back key, results and lifecycle.
 */
public interface CreditCardManager {
	View getContetView();

	boolean onBackPressed();

	void onFinish();

	void onResult(int requestCode, int resultCode, Intent data);

	void onResume();
}
