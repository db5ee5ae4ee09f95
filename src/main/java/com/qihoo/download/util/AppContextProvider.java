package com.qihoo.download.util;

import android.content.Context;

/**
 * The running application's context when nobody set one: ActivityThread.currentApplication(),
 * found by reflection.
 */
public class AppContextProvider {

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
