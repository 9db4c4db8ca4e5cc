// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMChatManager (its chat server can't be had here): conversations kept in the process, per user.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    /** owner user name -> (conversation id = the other user -> conversation) */
    private final Map<String, Map<String, EMConversation>> boxes = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    private static String key(String user) {
        return user == null ? "" : user;
    }

    private synchronized Map<String, EMConversation> box(String owner) {
        Map<String, EMConversation> box = boxes.get(key(owner));
        if (box == null) {
            box = new LinkedHashMap<>();
            boxes.put(key(owner), box);
        }
        return box;
    }

    private synchronized EMConversation conversationOf(String owner, String id) {
        Map<String, EMConversation> box = box(owner);
        EMConversation c = box.get(id);
        if (c == null) {
            c = new EMConversation(id);
            box.put(id, c);
        }
        return c;
    }

    /** The logged-in user's conversation with this user, or null when they have no messages. */
    public synchronized EMConversation getConversation(String id) {
        return box(client.getCurrentUser()).get(key(id));
    }

    /** The logged-in user's conversations by id, the oldest first. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(box(client.getCurrentUser()));
    }

    /**
     * Stores the message with the sender (under the receiver) and a received copy with the receiver
     * (under the sender), reports success through the status callback and, when the receiver is the
     * logged-in user, hands the copy to the listeners. Both on the main thread.
     */
    public void sendMessage(final EMMessage message) {
        String from = key(message.getFrom());
        String to = key(message.getTo());
        conversationOf(from, to).add(message);
        final EMMessage received = message.receivedCopy();
        if (!from.equals(to)) conversationOf(to, from).add(received);
        final boolean toMe = to.equals(client.getCurrentUser());
        post(new Runnable() {
            @Override
            public void run() {
                if (message.getCallback() != null) message.getCallback().onSuccess();
                if (toMe) {
                    List<EMMessage> list = Collections.singletonList(received);
                    for (EMMessageListener l : listeners) l.onMessageReceived(new ArrayList<>(list));
                }
            }
        });
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    private void post(Runnable r) {
        client.mainHandler().post(r);
    }
}
