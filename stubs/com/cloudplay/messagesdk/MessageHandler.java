// Stand-in for the cloud-play message SDK (com.cloudplay.messagesdk), which no registry serves:
// the handler of messages pushed by the cloud side.
package com.cloudplay.messagesdk;

import com.cloudplay.messagesdk.entity.MessageInfo;

public interface MessageHandler {
    void onReceiveMessage(MessageInfo message);
}
