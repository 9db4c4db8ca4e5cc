// Stand-in for the Hyphenate chat SDK's com.hyphenate.EMMessageListener (its native SDK can't load here): incoming messages.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    /** Called on the main thread with the messages that reached the logged-in user. */
    void onMessageReceived(List<EMMessage> messages);
}
