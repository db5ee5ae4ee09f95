// Stand-in for the anti-spam SDK (com.qihoo.antispam.holmes.HolmesSdk), which no registry serves.
// It keeps the configuration it was started with and logs it; no device data is collected.
package com.qihoo.antispam.holmes;

import android.app.Application;
import android.util.Log;

import com.qihoo.antispam.holmes.config.HolmesConfig;

public class HolmesSdk {
    private static HolmesConfig sConfig;

    public static void init(Application application, HolmesConfig config) {
        sConfig = config;
        Log.d("HolmesSdk", "init appkey=" + config.mAppkey + " version=" + config.mAppVersionCode
                + " debug=" + config.mDebugMode + " in " + application.getPackageName());
    }
}
