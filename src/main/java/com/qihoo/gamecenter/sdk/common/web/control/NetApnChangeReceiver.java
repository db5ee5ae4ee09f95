/*
 * Turns connectivity broadcasts into view refreshes for a NetStateChangeController. The controller
 * builds and registers it. onReceive checks the action and reads the active network from a
 * ConnectivityManager fetched at construction. It then calls the controller's refreshView when
 * Wi-Fi or mobile is connected, or when no usable network is left.
 */
package com.qihoo.gamecenter.sdk.common.web.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetApnChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetApnChangeReceiver";
    public Activity activity;
    public NetStateChangeController callback;
    private ConnectivityManager connectivityManager = null;

    public NetApnChangeReceiver(Activity activity, NetStateChangeController callback) {
        this.callback = callback;
        this.activity = activity;
        this.connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // If the manager is missing, this broadcast only fetches it and returns without a
            // refresh; later broadcasts use it.
            if (this.connectivityManager == null) {
                this.connectivityManager = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            } else {
                NetworkInfo mNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
                // getActiveNetworkInfo gives null when there is no default network, so both that
                // case and an unavailable network fall to the else branch, and losing the
                // connection also refreshes the view.
                if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                    // Other connected types cause no refresh.
                    switch (mNetworkInfo.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                        case ConnectivityManager.TYPE_MOBILE:
                            if (this.callback != null) {
                                this.callback.refreshView();
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                } else if (this.callback != null) {
                    this.callback.refreshView();
                }
            }
        }
    }
}
