package com.qihoo.gamecenter.sdk.common.resource;

import android.app.Application;

/**
 * Prepares the statistics facade in Application.onCreate (Matrix.initInApplication).
 */
public class StatInitializer {
	public static void init(Application application) {
		StatReporter.appContext = application.getApplicationContext();
	}
}
