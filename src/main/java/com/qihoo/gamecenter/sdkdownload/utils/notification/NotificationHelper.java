/*
 * Posts, updates and clears one status-bar notification per package for a download.
 * notifyDownloadProgress turns current and total into a percentage and passes it through
 * showProgress to showProgressChannel. That method builds with the platform builder and tries to
 * create and attach a per-package notification channel by reflection. notifyDownloadResult either
 * cancels the notification or replaces it with a failure message via showMessage. Every path takes
 * its id from notificationId(pkgName), and both public entry points catch any Throwable, logging
 * it only in sandbox mode.
 */
package com.qihoo.gamecenter.sdkdownload.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class NotificationHelper {

    private static final String TAG = "NotificationHelper";
    private static final String UPDATE_ACTION_NULL = "com.qihoo.update.action_NULL";
    private static final int NOTIFICATION_ID_BASE = 428344597;

    /**
     * Posts a message that dismisses when tapped. The earlier notification under the same id is
     * cancelled first, so the message takes the place of the progress notification. An empty title
     * or msg is left unset.
     */
    private static void showMessage(Context context, String title, String msg, PendingIntent pendingIntent, String pkgName) {
        NotificationManager nMngr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setIcon(DeviceUtils.getResourceId("qihoo360_a_orange_icon", context, true));

        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            builder.setContentText(msg);
        }

        builder.setContentIntent(pendingIntent);
        nMngr.cancel(notificationId(pkgName));

        Notification n;
        n = builder.build();
        if (n != null) {
            nMngr.notify(notificationId(pkgName), n);
        } else {
            SdkLogger.logError(TAG, "Can not get Notification");
        }
    }

    /**
     * Text-only progress: the percentage is appended to msg, so progressRan 3 with progressMax 4
     * gives "msg 75%". When indeterminate or progressMax is 0 or less, msg is shown alone, which
     * also avoids dividing by zero. A null build is logged only in sandbox mode.
     */
    private static void showProgressLegacy(Context context, String title, String msg, PendingIntent pendingIntent, int progressRan, int progressMax, boolean indeterminate, String pkgName) {
        NotificationManager nMngr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(false)
                .setIcon(DeviceUtils.getResourceId("qihoo360_a_orange_icon", context, true))
                .setOngoing(true)
                .setOnlyAlertOnce(true);

        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            builder.setContentText(indeterminate || progressMax <= 0 ?
                    msg : msg + " " + String.format("%.0f%%",
                    ((float) progressRan / (float) progressMax) * 100.f)
            );
        }
        builder.setSubText("点击即可取消下载");

        builder.setContentIntent(pendingIntent);
        Notification n = builder.build();
        if (n != null) {
            nMngr.notify(notificationId(pkgName), n);
        } else if (QhSdkToggle.getInstance().isSandBox()) {
            SdkLogger.logError(TAG, "Can not get Notification");
        }
    }

    /**
     * Progress-bar variant built through NotificationCompat. The content text is the fixed cancel
     * hint, so msg is not displayed.
     */
    private static void showProgressCompat(Context context, String title, String msg, PendingIntent pendingIntent, int progress, int total, boolean indeterminate, String pkgName) {
        NotificationManager nMngr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setIcon(DeviceUtils.getResourceId("qihoo360_a_orange_icon", context, true))
                .setOngoing(true)
                .setOnlyAlertOnce(true);

        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        builder.setContentText("点击即可取消下载");
        builder.setProgress(total, progress, indeterminate);

        builder.setContentIntent(pendingIntent);
        Notification n = builder.build();
        if (n != null) {
            nMngr.notify(notificationId(pkgName), n);
        } else {
            SdkLogger.logError(TAG, "Can not get Notification");
        }
    }

    /**
     * Builds with the platform Notification.Builder directly. Ongoing and alert-once keep the
     * notification in place and quiet while each update reposts it under the same id.
     */
    private static void showProgressChannel(Context context, String title, String msg, PendingIntent pendingIntent, int progress, int total, boolean indeterminate, String pkgName) {
        NotificationManager nMngr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText("点击即可取消下载");
        builder.setProgress(total, progress, indeterminate);

        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(DeviceUtils.getResourceId("qihoo360_a_orange_icon", context, true)).setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);

        //5.0+才有
        builder.setVisibility(Notification.VISIBILITY_PRIVATE);

        // One channel per package, so each download's notification has its own channel.
        String channelId = "360_game_push_" + pkgName;
        // 通过反射创建通知渠道并绑定到builder
        try {
            // Reflection lets this run where NotificationChannel does not exist: Class.forName
            // then throws, the catch logs it, and the notification is built without a channel.
            Class notifyClz = Class.forName("android.app.NotificationChannel");
            Class[] classNotify = new Class[3];
            classNotify[0] = String.class;
            classNotify[1] = CharSequence.class;
            classNotify[2] = int.class;
            Constructor con = notifyClz.getConstructor(classNotify);
            Object[] objects = new Object[3];
            objects[0] = channelId;
            objects[1] = pkgName;
            objects[2] = NotificationManager.IMPORTANCE_HIGH;
            Object notifyObj = con.newInstance(objects);
            SdkLogger.logDebug("fw_channel", "reflectNotifyChannel obj:" + notifyObj);

            Class[] turnOffMethodTypes = new Class[]{boolean.class};
            Object[] turnOffMethodValues = new Object[]{false};
            // Lights and vibration are switched off on the channel through invokeMethod. Because
            // invokeMethod returns null instead of throwing, a failed step does not stop the later
            // ones.
            invokeMethod(notifyObj, "enableLights", turnOffMethodTypes, turnOffMethodValues);
            invokeMethod(notifyObj, "enableVibration", turnOffMethodTypes, turnOffMethodValues);
            invokeMethod(notifyObj, "setVibrationPattern", new Class[]{long[].class}, new Object[]{new long[]{0}});

            Class[] classTypes0 = new Class[1];
            classTypes0[0] = notifyClz;
            Object[] objects0 = new Object[1];
            objects0[0] = notifyObj;
            invokeMethod(nMngr, "createNotificationChannel", classTypes0, objects0);

            // Binds the builder to the channel registered just above. If setChannelId is not
            // found, the build goes ahead with no channel.
            invokeMethod(builder, "setChannelId", new Class[]{String.class}, new Object[]{channelId});
        } catch (Exception e) {
            SdkLogger.logDebug("fw_channel", "reflectNotifyChannel e:" + e.toString());
        }


        Notification n = builder.build();
        if (n != null) {
            // The ticker and default lights are written onto the notification after build, on top
            // of what the builder produced.
            n.tickerText = title;
            n.defaults = Notification.DEFAULT_LIGHTS;
            nMngr.notify(notificationId(pkgName), n);
        } else {
            SdkLogger.logError(TAG, "Can not get Notification");
        }
    }

    /**
     * Always takes the channel path, whatever the platform version. msg is passed along, but
     * showProgressChannel does not display it.
     */
    static void showProgress(Context context, String title, String msg, PendingIntent pendingIntent, int progress, int total, boolean indeterminate, String pkgName) {
        SdkLogger.logDebug(TAG, "notifyProgressMessage start");
        SdkLogger.logDebug(TAG, "notifyProgressMessage 26");
        showProgressChannel(context, title, msg, pendingIntent, progress, total, indeterminate, pkgName);
    }

    /**
     * getDeclaredMethod finds only methods declared by the receiver's exact runtime class, not
     * inherited ones. Any failure, including a null receiver or an exception thrown by the invoked
     * method, yields null.
     */
    public static Object invokeMethod(Object receiver, String methodName, Class[] argsType, Object[] args) {
        try {
            Class cls = receiver.getClass();
            Method method = cls.getDeclaredMethod(methodName, argsType);
            method.setAccessible(true);
            SdkLogger.logDebug("fw_channel", "objectCall=" + cls.getName() + "->" + methodName + " CALLED");
            return method.invoke(receiver, args);
        } catch (Exception e) {
            return null;
        }
    }


    private static void cancelNotification(Context context, String pkgName) {
        NotificationManager nMngr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nMngr.cancel(notificationId(pkgName));
    }

    /**
     * On success the progress notification is removed; otherwise a failure message replaces it.
     * For example, errMsg "timeout" gives the failure text followed by "(timeout)".
     */
    public static void notifyDownloadResult(final Context context, String appName, String pkgName, boolean success, String errMsg) {
        try {
            if (success) {
                cancelNotification(context, pkgName);
            } else {
                String title = TextUtils.isEmpty(appName) ? "" : appName;
                String content = "下载失败";
                if (!TextUtils.isEmpty(errMsg)) {
                    content += "(" + errMsg + ")";
                }

                showMessage(context, title, content, null, pkgName);
            }
        } catch (Throwable e) {
            if (QhSdkToggle.getInstance().isSandBox()) {
                SdkLogger.logError(TAG, "notifyDownloadProgress", e);
            }
        }
    }

    /**
     * The base number and a fixed infix are joined with pkgName and hashed, so progress, failure
     * and cancel calls for one package all act on one notification. A null pkgName is joined as
     * the text "null".
     */
    private static int notificationId(String pkgName) {
        return (NOTIFICATION_ID_BASE + ".gamecenter.download.id." + pkgName).hashCode();
    }

    /**
     * A total or current of 0 or less shows an indeterminate bar at 0 of 100. Otherwise the
     * percentage is current * 100 / total, truncated, so 3 of 8 gives 37.
     */
    public static void notifyDownloadProgress(final Context context, final String appName, long current, long total, String pkgName, PendingIntent pendingIntent) {
        try {
            String title = (TextUtils.isEmpty(appName) ? "" : appName) + "正在下载";
            String content = String.format("正在下载%s", TextUtils.isEmpty(appName) ? "" : appName);
            if (total <= 0 || current <= 0) {
                showProgress(context, title, content, pendingIntent, 0, 100, true, pkgName);
            } else {
                showProgress(context, title, content, pendingIntent, (int) ((current * 100.F / total)), 100, false, pkgName);
            }
        } catch (Throwable e) {
            if (QhSdkToggle.getInstance().isSandBox()) {
                SdkLogger.logError(TAG, "notifyDownloadProgress", e);
            }
        }
    }
}
