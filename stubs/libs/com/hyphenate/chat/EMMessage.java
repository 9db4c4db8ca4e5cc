// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMMessage (its native SDK can't load here): one chat message.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD, CUSTOM}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    public enum Direct {SEND, RECEIVE}

    private static final AtomicLong SEQ = new AtomicLong();

    private final String msgId;
    private final Type type;
    private final EMMessageBody body;
    private final Direct direct;
    private String from;
    private String to;
    private long msgTime = System.currentTimeMillis();
    private ChatType chatType = ChatType.Chat;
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
        m.chatType = chatType;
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

    public Direct direct() {
        return direct;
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

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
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
