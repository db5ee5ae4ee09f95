package com.qihoo.gamecenter.sdkdownload.utils.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

/**
 * As NotificationCompatHoneycomb, with a progress bar.
 */
class NotificationCompatIceCream {

    static Notification build(Context context, Notification n, CharSequence contentTitle,
            CharSequence contentText, CharSequence contentInfo, RemoteViews tickerView, int number,
            PendingIntent contentIntent, PendingIntent fullScreenIntent, Bitmap largeIcon,
            int progressMax, int progress, boolean progressIndeterminate) {
        return NotificationCompatHoneycomb.base(context, n, contentTitle, contentText, contentInfo,
                tickerView, number, contentIntent, fullScreenIntent, largeIcon)
                .setProgress(progressMax, progress, progressIndeterminate).getNotification();
    }
}
