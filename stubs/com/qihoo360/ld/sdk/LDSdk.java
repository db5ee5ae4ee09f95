// Stand-in for the outside device-id SDK (com.qihoo360.ld.sdk.LDSdk), which no registry serves.
// It answers the Android id of the running application's device.
package com.qihoo360.ld.sdk;

import android.app.Application;
import android.provider.Settings;

public class LDSdk {
    public static String getAndroidId() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app == null) {
                return "";
            }
            String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
