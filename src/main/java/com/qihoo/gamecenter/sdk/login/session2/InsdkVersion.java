/*
 * Resolves a version string by falling back in order: the intent's "insdk_version" extra, then the
 * SDK build number, then "default", so the result is never empty.
 */
package com.qihoo.gamecenter.sdk.login.session2;

import android.content.Intent;
import android.text.TextUtils;

public class InsdkVersion {

    public static final String DEFAULT_VERSION = "default";

    public static String getInsdkVersion(Intent intent) {
        String insdkVersion = null;
        if (intent != null) {
            insdkVersion = intent.getStringExtra("insdk_version");
        }
        if (TextUtils.isEmpty(insdkVersion)) {
            insdkVersion = LoginModuleUtils.getSdkBuildNumber();
        }
        if (TextUtils.isEmpty(insdkVersion)) {
            insdkVersion = DEFAULT_VERSION;
        }

        return insdkVersion;
    }
}
