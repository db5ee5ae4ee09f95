// Stand-in for the cloud-play message SDK (com.cloudplay.messagesdk), which no registry serves:
// the result of one sendMessage call.
package com.cloudplay.messagesdk;

public interface SendListener {
    void sendResult(boolean isSuccess, String mid);
}
