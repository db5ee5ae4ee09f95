/*
 * Holds the SDK type and version numbers. SDK_VERSION_NAME is chosen once, at class load, by the
 * isDanjiInHost toggle. The public, non-final SDK_NEW_* fields start from the built-in values and
 * can be reassigned at run time.
 */
package com.qihoo.gamecenter.sdk.common;

import com.qihoo.gamecenter.debug.QhSdkToggle;

public class SDKVersion {
    //SDK类型
    public static final String SDK_TYPE = "SOCIAL_PAY";
    
    public static final int PLUGIN_MAIN_APK_VERSION_CODE = 2816;
    public static int PLUGIN_VERSION_CODE = 0;

    private static final String ONLINE_V = "2.4.0";
    private static final int SDK_VERSION_CODE = 816;

    private static final String SDK_VERSION_NAME;
    static {
        if (QhSdkToggle.getInstance().isDanjiInHost("SDKVersion")) {
            SDK_VERSION_NAME = "1002.4.0";
        } else {
            SDK_VERSION_NAME = ONLINE_V;
        }
    }
    public static String SDK_NEW_VERSION_NAME = SDK_VERSION_NAME;
    /**
     * BaseActivityControl compares this value with 792 when it picks its default background
     * resource ids.
     */
    public static int SDK_NEW_VERSION_CODE = SDK_VERSION_CODE;
}
