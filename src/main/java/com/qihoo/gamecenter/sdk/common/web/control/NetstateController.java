package com.qihoo.gamecenter.sdk.common.web.control;

import android.app.Activity;

/**
 * Network watcher lifecycle: register, refresh on change, then unregister.
 */
public interface NetstateController {
    void unregister();

    void register(Activity activity);

    void refreshView();
}
