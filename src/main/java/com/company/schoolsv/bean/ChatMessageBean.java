/*
 * Stores one chat message row, built only through its constructor and read back through getters;
 * being Serializable, a message can be passed whole.
 */
package com.company.schoolsv.bean;

import java.io.Serializable;

/**
 * One chat message as kept in the local database (table immessage).
 */
public class ChatMessageBean implements Serializable {
    private String conversationId;
    private String messageId;
    private String username;
    private String messagetext;
    private String publictime;

    /**
     * All five parameters are Strings, so swapping two arguments still compiles; callers must keep
     * exactly this order.
     */
    public ChatMessageBean(String conversationId, String messageId, String username, String messagetext, String publictime) {
        this.conversationId = conversationId;
        this.messageId = messageId;
        this.username = username;
        this.messagetext = messagetext;
        this.publictime = publictime;
    }

    public String getMessageId() { return messageId; }
    public String getUsername() { return username; }
    public String getMessagetext() { return messagetext; }
    public String getPublictime() { return publictime; }
}
