/*
 * Forwards the intents it receives to the shared WeixinSharer, and does nothing when no sharer has
 * been created yet or it has been released.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;

public class WeixinIntentHandler implements LoginDasReporter.IntentHandler {
	
	@Override
	public void handle(Context context, Intent intent, IDispatcherCallback callback) {
		WeixinSharer shareHandler = WeixinSharer.getInstance();
		
		if(shareHandler == null){
			return;
		}
		
		shareHandler.handleIntent(intent);
	}

}
