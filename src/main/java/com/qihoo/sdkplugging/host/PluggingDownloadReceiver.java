package com.qihoo.sdkplugging.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

/**
 * Follows the forced download of the main plugin. The manager registers it when the cloud config
 * forces an update: the "show force UI" broadcast starts the download (a forced update leaves no
 * choice), and each status broadcast (1 begin, 2 progress, 3 done, 4 error) is logged.
 */
public class PluggingDownloadReceiver extends BroadcastReceiver {
    private static final String TAG = "PluggingDownloadReceiver";
    public static final String ACTION_SHOW_FORCE_UI = "ACTION_PLUGIN_DOWNLOAD_SHOW_FORCE_UI";
    public static final String ACTION_STATUS = "ACTION_PLUGIN_DOWNLOAD_STATUS";
    public static final String ACTION_BEGIN_DOWNLOAD_MAIN = "ACTION_PLUGIN_DOWNLOAD_BEGIN_DOWNLOAD_MAIN";

    public static void sendMainPluginDownloadStatus(Context context, int status, int progress, int errCode, String msg) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_STATUS);
        intent.setPackage(context.getPackageName());
        intent.putExtra("status", status);
        intent.putExtra("progress", progress);
        intent.putExtra("errcode", errCode);
        intent.putExtra("msg", msg);
        context.sendBroadcast(intent);
    }

    public static void showMainPluginForceDownloadUI(Context context, int forceDownCtns, int pluginVersion) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_SHOW_FORCE_UI);
        intent.setPackage(context.getPackageName());
        intent.putExtra("force_down_ctns", forceDownCtns);
        intent.putExtra("plugin_version", pluginVersion);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (ACTION_SHOW_FORCE_UI.equals(action) || ACTION_BEGIN_DOWNLOAD_MAIN.equals(action)) {
            SdkLogger.logInfo(TAG, "forced main plugin download, version " + intent.getIntExtra("plugin_version", 0));
            ApkPluggingManager.getInstance().beginDownloadMainPluginApk();
        } else if (ACTION_STATUS.equals(action)) {
            SdkLogger.logInfo(TAG, "main plugin download status " + intent.getIntExtra("status", 0)
                    + " progress " + intent.getIntExtra("progress", 0)
                    + " err " + intent.getIntExtra("errcode", 0) + " " + intent.getStringExtra("msg"));
        }
    }
}
