/*
 * Installs a SignActivityControl as the container activity's controller, which then drives the
 * Alipay signing flow.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;

public class SignModule implements LoginDasReporter.IntentRunner{

	/**
	 * The container must also implement ActivityCallback, or the cast throws.
	 */
	@Override
	public void run(ActivityContainer mContainerAct, Intent intent) {
		((ActivityCallback)mContainerAct).setActivityControl(new SignActivityControl(mContainerAct,intent));
	}

}
