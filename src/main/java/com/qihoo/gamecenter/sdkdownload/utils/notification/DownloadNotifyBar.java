/*
 * Shows a download's progress as a notification that cancels the download when tapped. The class
 * is both the download listener and the broadcast receiver for the tap. Each progress callback
 * records the task, posts a new notification when the whole-number percentage changes, and
 * registers this receiver once. The tap's pending intent broadcasts ACTION_CLICKED carrying this
 * bar's package name, and onReceive cancels the recorded task on the main thread. When the
 * download finishes, the result goes to NotificationHelper and the receiver is unregistered, with
 * the receiverRegistered flag keeping registration and unregistration paired.
 */
package com.qihoo.gamecenter.sdkdownload.utils.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.download.DownloadListener2;
import com.qihoo.download.DownloadManager2;
import com.qihoo.update.download.DownloadTask;
import com.qihoo.download.util.AppContext;
import com.qihoo.download.util.ThreadUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.io.File;

/**
 * 通知栏中的下载进度通知，点击通知可取消下载
 */
public class DownloadNotifyBar extends BroadcastReceiver implements DownloadListener2 {

    private static final String TAG = "DownloadNotifyBar";
    /**
     * Last task reported by onProgressChanged. It stays null until the first report with a nonzero
     * total, and onReceive does nothing while it is null.
     */
    private DownloadTask downloadInfo;

    private String appName = "";
    private String packageName = "";

    /**
     * True between a registration attempt and the next unregister. It keeps repeated progress
     * callbacks from registering this receiver more than once.
     */
    private boolean receiverRegistered = false;

    private final long createTime = ThreadUtils
            .getMainThreadId();

    /**
     * Handler on the main looper; onReceive posts the cancel through it, so the cancel runs on the
     * main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public DownloadNotifyBar(String PkgName, String AppName) {
        packageName = PkgName;
        appName = AppName;
    }

    /**
     * Last percentage shown. Starting at -1 makes the first computed percentage differ from it, so
     * the first report always posts a notification.
     */
    int lastProgress = -1;

    /**
     * 点击通知时发送广播（Action＝ACTION_CLICKED），本Receiver接收到广播后取消当前下载。
     */

    public static final String ACTION_CLICKED = "qihoo.gamecenter.sdk.download.notification.clicked.action";
    /**
     * Extra key whose value is the package name of the download that the tapped notification
     * belongs to.
     */
    public static final String PARAM_NAME = "paramName";

    /**
     * Unregisters only when the flag records a registration, and logs any exception the platform
     * throws. The flag is cleared either way, so a later progress report registers again.
     */
    private void unregisterNotifyReceiver(Context context) {
        if (receiverRegistered) {
            Context c = context;
            try {
                SdkLogger.logDebug(TAG, "do  unregistReceiver.");
                c.unregisterReceiver(this);
            } catch (Exception e) {
                SdkLogger.logError(TAG, e);
            } catch (Throwable e) {
                SdkLogger.logError(TAG, e);
            }
        }
        receiverRegistered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SdkLogger.logDebug(TAG, "onReceive");
        if (intent != null) {
            String action = intent.getAction();
            String paramName = intent.getStringExtra(PARAM_NAME);
            // Several bars can listen for the same action, so the package extra must equal this
            // bar's packageName. A tap on another download's notification is ignored here.
            if (!TextUtils.isEmpty(action)
                    && ACTION_CLICKED.equals(action)
                    && !TextUtils.isEmpty(paramName)
                    && !TextUtils.isEmpty(packageName)
                    && packageName.equals(paramName)
                    && downloadInfo != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DownloadManager2.getInstance().cancelDownload(
                                downloadInfo);
                        SdkLogger
                                .logDebug(TAG, "download Notification has been canceled.");
                    }
                });
                SdkLogger.logDebug(TAG, "download Notification has been canceled.");
            }
        }
    }

    @Override
    public void onProgressChanged(DownloadTask downloadInfo) {

        if (null == downloadInfo || 0 == downloadInfo.totalSize) {
            return;
        }
        this.downloadInfo = downloadInfo;
        // Integer percentage: for example, 512 of 2048 bytes gives 51200 / 2048 = 25. Reports with
        // a zero total return above, so this never divides by zero.
        int currentProgress = (int) (downloadInfo.downloadedSize * 100 / downloadInfo
                .totalSize);
        // Only a change in the whole percentage posts a notification, so several callbacks within
        // the same percent post nothing new.
        if (lastProgress != currentProgress) {
            Intent intentClick = new Intent(ACTION_CLICKED);
            // Limiting the broadcast to this app's package keeps the tap from reaching receivers
            // in other apps.
            intentClick.setPackage(AppContext.getAppContext().getPackageName());
            intentClick.putExtra(PARAM_NAME, packageName);
            // The request code comes from the current time, so successive posts normally get
            // distinct PendingIntents instead of matching and updating an earlier one.
            PendingIntent pendingIntentClick = PendingIntent
                    .getBroadcast(AppContext.getAppContext(), (int) System.currentTimeMillis(), intentClick,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            // Passes the percentage as current with a total of 100, so NotificationHelper
            // recomputes the same value (25 * 100 / 100 = 25). At 0 the helper shows an
            // indeterminate bar.
            NotificationHelper.notifyDownloadProgress(
                    AppContext.getAppContext(), appName, currentProgress, 100,
                    packageName, pendingIntentClick);
        }
        lastProgress = currentProgress;
        // Called on every report, but returns at once after the first registration.
        registerNotifyReceiver(AppContext
                .getAppContext());
    }

    @Override
    public void onDownloadFinished(DownloadTask downloadInfo, boolean bSuccess) {

        SdkLogger.logDebug(TAG, "onFinishDownload");
        String errMsg = "";

        // A success depends on the saved file: if it exists the helper cancels the progress
        // notification; otherwise it shows a failure with no reason text.
        if (bSuccess) {

            if (downloadInfo != null && downloadInfo.savePath != null) {
                File file = new File(downloadInfo.savePath);
                NotificationHelper.notifyDownloadResult(AppContext
                                .getAppContext(),
                        appName,
                        packageName,
                        file.exists(),
                        errMsg);
            } else {
                // A success without a save path is reported as a failure, with the task's trimmed
                // error reason when one exists.
                NotificationHelper.notifyDownloadResult(AppContext
                                .getAppContext(),
                        appName,
                        packageName,
                        false,
                        downloadInfo != null && !TextUtils.isEmpty(downloadInfo.errorReason) ? downloadInfo.errorReason.trim() : errMsg);
            }
        } else {
            NotificationHelper.notifyDownloadResult(AppContext
                            .getAppContext(),
                    appName,
                    packageName,
                    false,
                    downloadInfo != null && !TextUtils.isEmpty(downloadInfo.errorReason) ? downloadInfo.errorReason.trim() : errMsg);
        }
        // Runs after every finish, successful or not, so a later tap no longer cancels anything
        // through this instance.
        unregisterNotifyReceiver(AppContext
                .getAppContext());
    }

    private void registerNotifyReceiver(Context context) {
        if (receiverRegistered) {
            return;
        }
        Context c = context;
        try {
            SdkLogger.logDebug(TAG, "do  unregistReceiver.");
            // The overload with RECEIVER_NOT_EXPORTED is used only when both the SDK_INT check and
            // DeviceUtils report Android 13 or later; otherwise the two-argument form is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || !DeviceUtils.isAndroid13OrAbove()) {
                c.registerReceiver(this,
                        new IntentFilter(ACTION_CLICKED));
            } else {
                c.registerReceiver(this,
                        new IntentFilter(ACTION_CLICKED), Context.RECEIVER_NOT_EXPORTED);
            }
        } catch (Exception e) {
            SdkLogger.logError(TAG, e);
        } catch (Throwable e) {
            SdkLogger.logError(TAG, e);
        }
        receiverRegistered = true;
    }

}
