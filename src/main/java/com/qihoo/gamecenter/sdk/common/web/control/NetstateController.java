package com.qihoo.gamecenter.sdk.common.web.control;

import android.app.Activity;

/**
 * Network watcher lifecycle: register, refresh on change, then unregister2.
 */
public interface NetstateController {
    void unregister2();

    void register(Activity activity);

    void refreshView();
}
