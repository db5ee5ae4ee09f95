/*
 * Collects notification settings in a Builder and turns them into a platform Notification through
 * one NotificationImpl strategy. IMPL is fixed to the JellyBean implementation, which hands the
 * builder's fields, actions and style to NotificationCompatJellybean. Builder setters write some
 * values straight into a wrapped Notification object: timestamp, icon, ticker, sound, vibration,
 * lights and flags. Other values stay in package-private fields that the implementations read. A
 * Style and its Builder reference each other, and both setters are guarded so that linking either
 * side links both without looping.
 */
package com.qihoo.gamecenter.sdkdownload.utils.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.ArrayList;

class NotificationCompat {

    /**
     * Holds every setting until build, and its setters return this for chaining. Flags set through
     * setFlag live on the wrapped notification, so they reach the result only in implementations
     * that pass that notification on; NotificationImplBase does not.
     */
    public static class Builder {
        private Context mContext;
        PendingIntent contentIntent;
        PendingIntent fullScreenIntent;
        RemoteViews contentView;

        CharSequence contentTitle;
        CharSequence contentText;
        int number;
        CharSequence contentInfo;
        CharSequence summaryText;

        int priority = 0;
        boolean usesChronometer;

        /**
         * Notification that setters write into directly. The constructor creates it, so it is
         * never null.
         */
        private Notification notification;

        /**
         * Actions in the order they were added; the JellyBean path hands each one to
         * NotificationCompatJellybean in that order.
         */
        private ArrayList<Action> actions = new ArrayList<Action>();
        /**
         * Starts with the current time as the timestamp, the default audio stream and priority 0.
         */
        public Builder(Context context) {
            super();
            notification = new Notification();
            mContext = context;
            notification.when = System.currentTimeMillis();
            notification.audioStreamType = Notification.STREAM_DEFAULT;
            priority = 0;
        }

        public Builder setWhen(long when) {
            notification.when = when;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            contentText = text;
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            contentTitle = title;
            return this;
        }

        /**
         * This stores into usesChronometer, which the JellyBean path forwards in that position.
         * The auto-cancel flag itself is set only by setAutoCancel.
         */
        public Builder setUsesChronometer(boolean useChronometer) {
            usesChronometer = useChronometer;
            return this;
        }

        public Builder setTicker(CharSequence tickerText) {
            notification.tickerText = tickerText;
            return this;
        }

        /**
         * Sets the icon level as well; setIcon changes only the icon and leaves the level
         * untouched.
         */
        public Builder setSmallIcon(int icon, int level) {
            notification.icon = icon;
            notification.iconLevel = level;
            return this;
        }

        public Builder setNumber(int number) {
            this.number = number;
            return this;
        }

        public Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
            setFlag(Notification.FLAG_ONLY_ALERT_ONCE, onlyAlertOnce);
            return this;
        }

        public Builder setIcon(int icon) {
            notification.icon = icon;
            return this;
        }

        public Builder setDeleteIntent(PendingIntent intent) {
            notification.deleteIntent = intent;
            return this;
        }

        /**
         * Values above 0 make NotificationImplBase add FLAG_HIGH_PRIORITY, while the JellyBean
         * path passes the raw value on.
         */
        public Builder setPriority(int pri) {
            priority = pri;
            return this;
        }

        public Builder setSubText(CharSequence text) {
            summaryText = text;
            return this;
        }

        public Builder setContentInfo(CharSequence info) {
            contentInfo = info;
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            setFlag(Notification.FLAG_ONGOING_EVENT, ongoing);
            return this;
        }

        /**
         * Only stored here. The IceCream and JellyBean paths forward all three values; the
         * Honeycomb and base paths ignore them.
         */
        public Builder setProgress(int max, int progress, boolean indeterminate) {
            progressMax = max;
            this.progress = progress;
            progressIndeterminate = indeterminate;
            return this;
        }

        /**
         * Identical to build; both go through IMPL.
         */
        @Deprecated
        public Notification getNotification() {
            return IMPL.build(this);
        }

        /**
         * Delegates to IMPL, so which Builder fields end up in the result depends on that
         * implementation.
         */
        public Notification build() {
            return IMPL.build(this);
        }

        int progressMax;
        int progress;
        boolean progressIndeterminate;

        /**
         * This writes the view onto the wrapped Notification. setTickerWithView instead fills the
         * builder's contentView field, which is passed separately.
         */
        public Builder setContent(RemoteViews views) {
            notification.contentView = views;
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            contentIntent = intent;
            return this;
        }

        /**
         * A false highPriority clears FLAG_HIGH_PRIORITY, even if an earlier call set it.
         */
        public Builder setFullScreenIntent(PendingIntent intent, boolean highPriority) {
            fullScreenIntent = intent;
            setFlag(Notification.FLAG_HIGH_PRIORITY, highPriority);
            return this;
        }

        public Builder setTickerWithView(CharSequence tickerText, RemoteViews views) {
            notification.tickerText = tickerText;
            contentView = views;
            return this;
        }

        Bitmap largeIcon;

        public Builder setLargeIcon(Bitmap icon) {
            largeIcon = icon;
            return this;
        }

        /**
         * This resets the stream to the default, so use setSoundWithStream when a specific stream
         * is wanted.
         */
        public Builder setSound(Uri sound) {
            notification.sound = sound;
            notification.audioStreamType = Notification.STREAM_DEFAULT;
            return this;
        }

        public Builder setSoundWithStream(Uri sound, int streamType) {
            notification.sound = sound;
            notification.audioStreamType = streamType;
            return this;
        }

        public Builder setVibrate(long[] pattern) {
            notification.vibrate = pattern;
            return this;
        }

        /**
         * The lights flag is cleared first and set again only when both durations are nonzero. For
         * example, onMs 500 with offMs 0 leaves it off, while 500 and 1000 turn it on.
         */
        public Builder setLights(int argb, int onMs, int offMs) {
            notification.ledARGB = argb;
            notification.ledOnMS = onMs;
            notification.ledOffMS = offMs;
            boolean showLights = onMs != 0 && offMs != 0;
            notification.flags = (notification.flags & ~Notification.FLAG_SHOW_LIGHTS) |
                    (showLights ? Notification.FLAG_SHOW_LIGHTS : 0);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
            return this;
        }

        /**
         * DEFAULT_LIGHTS adds FLAG_SHOW_LIGHTS, but a value without it leaves any flag set earlier
         * by setLights in place.
         */
        public Builder setDefaults(int defaults) {
            notification.defaults = defaults;
            if ((defaults & Notification.DEFAULT_LIGHTS) != 0) {
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            }
            return this;
        }

        /**
         * Sets or clears exactly the mask bits and keeps every other flag.
         */
        private void setFlag(int mask, boolean value) {
            if (value) {
                notification.flags |= mask;
            } else {
                notification.flags &= ~mask;
            }
        }

        /**
         * Each call appends, so repeating the same icon and title produces two actions.
         */
        public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
            actions.add(new NotificationCompat.Action(icon, title, intent));
            return this;
        }

        Style style;
        /**
         * The identity check here and the matching one in Style.setBuilder end the mutual calls.
         * setStyle(s) stores s, s.setBuilder(this) stores this and calls setStyle(s) again, which
         * sees the same style and returns. Passing null leaves the old style's builder reference
         * in place.
         */
        public Builder setStyle(Style style) {
            if (this.style != style) {
                this.style = style;
                if (style != null) {
                    style.setBuilder(this);
                }
            }
            return this;
        }
    }

    /**
     * Builds through the platform Notification.Builder and reads only the title, text, content
     * intent and priority. The wrapped notification, icon, progress, actions and style are not
     * used.
     */
    static class NotificationImplBase implements NotificationImpl {

        public NotificationImplBase() {
            super();
        }

        @Override
        public Notification build(Builder builder) {
                Log.d("SDKJsHandler", "NotificationCompatImplBase >=23");
                Notification.Builder b = new Notification.Builder(builder.mContext);
                // Auto-cancel and the timestamp are fixed here rather than taken from the builder.
                b.setAutoCancel(true);
                b.setContentTitle(builder.contentTitle);
                b.setContentText(builder.contentText);
                b.setContentIntent(builder.contentIntent);
                b.setWhen(System.currentTimeMillis());

                Notification r = b.build();
                // Only positive priorities such as PRIORITY_HIGH and PRIORITY_MAX add the flag;
                // PRIORITY_DEFAULT and PRIORITY_LOW leave it unset.
                if (builder.priority > 0) {
                    r.flags |= Notification.FLAG_HIGH_PRIORITY;
                }
                return r;

        }

    }

    /**
     * Forwards the wrapped notification and the content fields, including progress, to
     * NotificationCompatIceCream; actions and style are not passed.
     */
    static class NotificationImplIceCream implements NotificationImpl {
        @Override
        public Notification build(Builder b) {
            return NotificationCompatIceCream.build(b.mContext, b.notification,
                    b.contentTitle, b.contentText, b.contentInfo, b.contentView,
                    b.number, b.contentIntent, b.fullScreenIntent, b.largeIcon,
                    b.progressMax, b.progress, b.progressIndeterminate);
        }
    }

    /**
     * Passes the same fields as the IceCream path, minus the three progress values.
     */
    static class NotificationImplHoneycomb implements NotificationImpl {

        @Override
        public Notification build(Builder b) {
            return NotificationCompatHoneycomb.build(b.mContext, b.notification,
                    b.contentTitle, b.contentText, b.contentInfo, b.contentView,
                    b.number, b.contentIntent, b.fullScreenIntent, b.largeIcon);
        }
    }

    /**
     * Passes nearly every builder field to NotificationCompatJellybean, then adds the actions and
     * at most one style before building.
     */
    static class NotificationImplJellyBean implements NotificationImpl {
        @Override
        public Notification build(Builder b) {
            NotificationCompatJellybean jellybean = new NotificationCompatJellybean(b.mContext,
                    b.notification, b.contentTitle, b.contentText,
                    b.contentInfo, b.contentView, b.number, b.contentIntent,
                    b.fullScreenIntent, b.largeIcon, b.progressMax,
                    b.progress, b.progressIndeterminate, b.usesChronometer,
                    b.priority, b.summaryText);
            for (NotificationCompat.Action action : b.actions) {
                jellybean.addAction(action.icon, action.title, action.actionIntent);
            }
            // Only the three style classes below are recognised; any other Style subclass adds
            // nothing to the result.
            if (b.style != null) {
                if (b.style instanceof BigTextStyle) {
                    BigTextStyle atyle = (BigTextStyle) b.style;
                    jellybean.addBigTextStyle(atyle.title, atyle.showSummary, atyle.summaryText,
                            atyle.bigText);
                } else if (b.style instanceof InboxStyle) {
                    InboxStyle atyle = (InboxStyle) b.style;
                    jellybean.addInboxStyle(atyle.title, atyle.showSummary, atyle.summaryText,
                            atyle.lines);
                } else if (b.style instanceof BigPictureStyle2) {
                    BigPictureStyle2 atyle = (BigPictureStyle2) b.style;
                    jellybean.addBigPictureStyle(atyle.title, atyle.showSummary, atyle.summaryText,
                            atyle.bigPicture, atyle.bigLargeIcon,
                            atyle.largeIconSet);
                }
            }
            return jellybean.build();
        }
    }

    interface NotificationImpl {
        public Notification build(Builder b);
    }
    /**
     * Every Builder.build and Style.build call goes through this single JellyBean implementation.
     */
    private static final NotificationCompat.NotificationImpl IMPL = new NotificationCompat.NotificationImplJellyBean();

    public static final int PRIORITY_LOW = -1;

    public static final int PRIORITY_HIGH = 1;

    public static final int PRIORITY_MAX = 2;

    public static final int FLAG_HIGH_PRIORITY = 0x00000080;

    /**
     * priority
     *
     */
    public static final int PRIORITY_DEFAULT = 0;

    /**
     * Holder for one action button; the JellyBean path reads all three fields.
     */
    public static class Action {
        public int icon;

        public CharSequence title;

        public PendingIntent actionIntent;

        public Action(int icon, CharSequence title, PendingIntent intent) {
            this.icon = icon;
            this.title = title;
            this.actionIntent = intent;
        }
    }

    /**
     * State shared by the expanded-view styles. showSummary stays false until a subclass's
     * setSummaryText is called.
     */
    public static abstract class Style{
        Builder builder;
        CharSequence title;
        CharSequence summaryText;
        boolean showSummary = false;

        /**
         * Linking is two-way: this calls Builder.setStyle, which calls back here and stops because
         * the builder already matches.
         */
        public void setBuilder(Builder builder) {
            if (this.builder != builder) {
                this.builder = builder;
                if (builder != null) {
                    builder.setStyle(this);
                }
            }
        }

        /**
         * Returns null when no builder is attached; otherwise it builds through the builder, so
         * both build methods give the same result.
         */
        public Notification build() {
            return builder != null ? builder.build() : null;
        }
    }

    public static class BigTextStyle extends Style {
        CharSequence bigText;

        public BigTextStyle() {
            super();
        }

        public BigTextStyle setBigText(CharSequence cs) {
            bigText = cs;
            return this;
        }

        /**
         * Linking in the constructor makes the builder's next build include this style.
         */
        public BigTextStyle(Builder builder) {
            setBuilder(builder);
        }

        public BigTextStyle setBigContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * This sets the summary text and turns on showSummary. The expanded body comes from
         * setBigText.
         */
        public BigTextStyle setSummaryText(CharSequence cs) {
            summaryText = cs;
            showSummary = true;
            return this;
        }
    }

    public static class InboxStyle extends Style {
        /**
         * Lines in the order addLine received them; duplicates and nulls are kept.
         */
        ArrayList<CharSequence> lines = new ArrayList<CharSequence>();

        public InboxStyle() {
            super();
        }

        public InboxStyle addLine(CharSequence cs) {
            lines.add(cs);
            return this;
        }

        /**
         * Attaches to the builder at construction, as BigTextStyle does.
         */
        public InboxStyle(Builder builder) {
            setBuilder(builder);
        }

        public InboxStyle setBigContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * This sets the summary text rather than adding a line. Lines are appended only by
         * addLine.
         */
        public InboxStyle setSummaryText(CharSequence cs) {
            summaryText = cs;
            showSummary = true;
            return this;
        }
    }

    /**
     * Holds a big picture and a separate large icon for the expanded view. The JellyBean path
     * passes all three fields plus the shared title and summary.
     */
    public static class BigPictureStyle2 extends Style {
        Bitmap bigPicture;
        Bitmap bigLargeIcon;
        boolean largeIconSet;

        public BigPictureStyle2() {
            super();
        }

        /**
         * largeIconSet records that this was called, so a null bitmap passed here still counts as
         * explicitly set.
         */
        public BigPictureStyle2 setBigLargeIcon(Bitmap b1) {
            bigLargeIcon = b1;
            largeIconSet = true;
            return this;
        }

        public BigPictureStyle2 setBigPicture(Bitmap b1) {
            bigPicture = b1;
            return this;

        }

        /**
         * Links to the builder at construction, like the other styles.
         */
        public BigPictureStyle2(Builder builder) {
            setBuilder(builder);
        }

        public BigPictureStyle2 setBigContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Like the other styles, this also turns showSummary on.
         */
        public BigPictureStyle2 setSummaryText(CharSequence cs) {
            summaryText = cs;
            showSummary = true;
            return this;
        }
    }

    public static final int     VALUE_WRAP = -2;



}
