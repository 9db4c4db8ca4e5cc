// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMMessage (its native SDK can't load here): one chat message.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    /**
     * Only text messages exist in this stub, unlike the SDK, whose Type also covers image, voice,
     * video, location, file and command messages.
     */
    public enum Type {TXT}

    /**
     * Only one-to-one chat exists in this stub, unlike the SDK, whose ChatType also has GroupChat
     * and ChatRoom.
     */
    public enum ChatType {Chat}

    private enum Direct {SEND, RECEIVE}

    private static final AtomicLong SEQ = new AtomicLong();

    private final String msgId;
    private final Type type;
    private final EMMessageBody body;
    private final Direct direct;
    private String from;
    private String to;
    private long msgTime = System.currentTimeMillis();
    private boolean unread;
    private EMCallBack callback;

    private EMMessage(String msgId, Type type, EMMessageBody body, Direct direct, String from, String to) {
        this.msgId = msgId;
        this.type = type;
        this.body = body;
        this.direct = direct;
        this.from = from;
        this.to = to;
    }

    /** A text message from the logged-in user to toUser. */
    public static EMMessage createTextSendMessage(String content, String toUser) {
        String id = System.currentTimeMillis() + "" + SEQ.incrementAndGet();
        return new EMMessage(id, Type.TXT, new EMTextMessageBody(content), Direct.SEND,
                EMClient.getInstance().getCurrentUser(), toUser);
    }

    /** The receiver's copy: same id, body and time, unread. */
    EMMessage receivedCopy() {
        EMMessage m = new EMMessage(msgId, type, body, Direct.RECEIVE, from, to);
        m.msgTime = msgTime;
        m.unread = true;
        return m;
    }

    public String getMsgId() {
        return msgId;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    /** The other user of a one-to-one chat. */
    public String conversationId() {
        return direct == Direct.SEND ? to : from;
    }

    public String getUserName() {
        return conversationId();
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    /** Only one-to-one chats exist here. */
    public void setChatType(ChatType chatType) {
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    EMCallBack getCallback() {
        return callback;
    }
}
