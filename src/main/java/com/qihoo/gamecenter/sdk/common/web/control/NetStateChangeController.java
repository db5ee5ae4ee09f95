/*
 * Ties one NotOpenView to network changes through a NetApnChangeReceiver. register builds a
 * receiver and registers it on the given activity. The receiver then calls refreshView, which
 * repaints the view's switches. unregister removes the receiver and only has an effect after a
 * register with a non-null activity.
 */
package com.qihoo.gamecenter.sdk.common.web.control;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.web.view.NotOpenView;

public class NetStateChangeController implements NetstateController {
    private static final String TAG = "NetstateChangeController";
    private Activity mActivity;
    private IntentFilter mIntentFilter;
    private NetApnChangeReceiver mReceiver;
    private NotOpenView mView;

    public NetStateChangeController(NotOpenView view) {
        this.mView = view;
    }

    public void register(Activity activity) {
        if (activity != null) {
            // A repeated register drops the previous receiver first, so at most one stays
            // registered through this controller; a null activity leaves all fields unchanged.
            if (this.mReceiver != null) {
                unregister();
            }
            this.mActivity = activity;
            this.mReceiver = new NetApnChangeReceiver(activity, this);
            this.mIntentFilter = new IntentFilter();
            // This string is the value of ConnectivityManager.CONNECTIVITY_ACTION, which onReceive
            // compares against, so the two must match.
            this.mIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // Below API 33 the flag-less overload is always used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || !DeviceUtils.isAndroid13OrAbove()) {
                activity.registerReceiver(this.mReceiver, this.mIntentFilter);
            } else {
                // The exported flag is passed only when both the platform constant and DeviceUtils
                // report API 33 or higher.
                activity.registerReceiver(this.mReceiver, this.mIntentFilter, Context.RECEIVER_EXPORTED);
            }
        }
    }

    public void refreshView() {
        // Network changes repaint the switches only while the view is shown; a hidden or null view
        // ignores them.
        if (this.mView != null && this.mView.getVisibility() == View.VISIBLE) {
            this.mView.refreshSwitch();
        }
    }

    public void unregister() {
        // Clearing mReceiver makes a repeated call do nothing, while mActivity is kept for the
        // next register to replace.
        if (this.mReceiver != null && this.mActivity != null) {
            this.mActivity.unregisterReceiver(this.mReceiver);
            this.mReceiver = null;
        }
    }
}
