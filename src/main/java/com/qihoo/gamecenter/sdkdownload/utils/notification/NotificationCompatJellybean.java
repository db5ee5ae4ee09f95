package com.qihoo.gamecenter.sdkdownload.utils.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * As NotificationCompatIceCream, plus chronometer, priority, sub text, actions and the big styles.
 */
class NotificationCompatJellybean {
    private final Notification.Builder b;

    NotificationCompatJellybean(Context context, Notification n, CharSequence contentTitle,
            CharSequence contentText, CharSequence contentInfo, RemoteViews tickerView, int number,
            PendingIntent contentIntent, PendingIntent fullScreenIntent, Bitmap largeIcon,
            int progressMax, int progress, boolean progressIndeterminate, boolean useChronometer,
            int priority, CharSequence subText) {
        b = NotificationCompatHoneycomb.base(context, n, contentTitle, contentText, contentInfo,
                tickerView, number, contentIntent, fullScreenIntent, largeIcon)
                .setProgress(progressMax, progress, progressIndeterminate)
                .setUsesChronometer(useChronometer)
                .setPriority(priority)
                .setSubText(subText);
    }

    void addAction(int icon, CharSequence title, PendingIntent intent) {
        b.addAction(icon, title, intent);
    }

    void addBigTextStyle(CharSequence title, boolean showSummary, CharSequence summary, CharSequence bigText) {
        Notification.BigTextStyle style = new Notification.BigTextStyle(b).setBigContentTitle(title).bigText(bigText);
        if (showSummary) {
            style.setSummaryText(summary);
        }
    }

    void addInboxStyle(CharSequence title, boolean showSummary, CharSequence summary, ArrayList<CharSequence> lines) {
        Notification.InboxStyle style = new Notification.InboxStyle(b).setBigContentTitle(title);
        if (showSummary) {
            style.setSummaryText(summary);
        }
        for (CharSequence line : lines) {
            style.addLine(line);
        }
    }

    void addBigPictureStyle(CharSequence title, boolean showSummary, CharSequence summary, Bitmap bigPicture,
            Bitmap bigLargeIcon, boolean largeIconSet) {
        Notification.BigPictureStyle style = new Notification.BigPictureStyle(b).setBigContentTitle(title).bigPicture(bigPicture);
        if (largeIconSet) {
            style.bigLargeIcon(bigLargeIcon);
        }
        if (showSummary) {
            style.setSummaryText(summary);
        }
    }

    Notification build() {
        return b.build();
    }
}
