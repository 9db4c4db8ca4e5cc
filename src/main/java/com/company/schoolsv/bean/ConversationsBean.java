/*
 * Pairs a user name with a Hyphenate EMConversation so that both can be held as one list item. The
 * no-argument constructor leaves both fields null until the setters fill them.
 */
package com.company.schoolsv.bean;

import com.hyphenate.chat.EMConversation;

public class ConversationsBean {
    private String userName;
    private EMConversation conversation;

    public ConversationsBean(String userName, EMConversation conversation) {
        this.userName = userName;
        this.conversation = conversation;
    }

    public ConversationsBean() {

    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public EMConversation getConversation() {
        return conversation;
    }

    public void setConversation(EMConversation conversation) {
        this.conversation = conversation;
    }
}
