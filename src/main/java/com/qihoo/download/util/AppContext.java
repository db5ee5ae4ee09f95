/*
 * Holds one process-wide Context: setAppContext stores it, and getAppContext falls back to
 * AppContextProvider.getContext() on first use if nothing was set.
 */
package com.qihoo.download.util;

import android.content.Context;

public class AppContext {

    private static Context appContext;

    public static void setAppContext(Context context) {
        synchronized (AppContext.class) {
            appContext = context;
        }
    }

    public static Context getAppContext(){
        if(appContext != null) return appContext;
        synchronized(AppContext.class){
            // Checked again under the lock so that concurrent first calls fetch the fallback only
            // once.
            if(appContext == null){
                appContext = AppContextProvider.getContext();
            }
        }
        return appContext;
    }
}
