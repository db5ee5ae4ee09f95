package com.qihoo.download.core.base.init;

import android.content.Context;

import com.qihoo.download.util.AppContext;

/**
 * Start-up of the download module: remembers the application context its parts use.
 */
public class ModuleInitializer {

    public static void init(Context context) {
        AppContext.setAppContext(context == null ? null : context.getApplicationContext());
    }
}
