// Stand-in for the cloud-play message SDK (com.cloudplay.messagesdk.MessageSDK), which no registry
// serves. The real SDK talks to the cloud-play host the game is streamed from; outside such a host
// there is no channel, so every send is reported as failed and no message ever arrives.
package com.cloudplay.messagesdk;

import android.util.Log;

import java.util.UUID;

public class MessageSDK {
    private static final String TAG = "MessageSDK";
    private static MessageSDK sInstance;

    private final String pkg;
    private final String bid;
    private boolean debug;
    private MessageHandler handler;

    private MessageSDK(String pkg, String bid) {
        this.pkg = pkg;
        this.bid = bid;
    }

    public static synchronized MessageSDK init(String pkg, String bid) {
        sInstance = new MessageSDK(pkg, bid);
        return sInstance;
    }

    public static synchronized MessageSDK getInstance(String pkg, String bid) {
        if (sInstance == null) {
            sInstance = new MessageSDK(pkg, bid);
        }
        return sInstance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setMessageHandler(MessageHandler handler) {
        this.handler = handler;
    }

    public void sendMessage(String message, SendListener listener) {
        String mid = UUID.randomUUID().toString();
        if (debug) {
            Log.d(TAG, "send " + mid + " for " + pkg + "/" + bid + ": no cloud-play host");
        }
        if (listener != null) {
            listener.sendResult(false, mid);
        }
    }

    public void disConnect() {
        handler = null;
    }
}
