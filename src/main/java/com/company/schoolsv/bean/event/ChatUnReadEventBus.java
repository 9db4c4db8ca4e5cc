package com.company.schoolsv.bean.event;

/**
 * A conversation got messages that are not read yet.
 */
public class ChatUnReadEventBus {
    private String conversationId;

    public ChatUnReadEventBus(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() { return conversationId; }
}
