/*
 * Sits between the EMClient SDK and a local database named "SchoolSV", version 1, opened through
 * DBOpenHelper. Conversations come from the SDK's map, while messages and users come from the
 * database. insertMessage loads every stored row of the conversation and inserts only when the
 * message id is not yet present, stamping the row with the current time. insertUser updates the
 * row when the user name exists and inserts it otherwise.
 */
package com.company.schoolsv.chat;

import android.content.Context;
import android.text.TextUtils;

import com.company.schoolsv.bean.ChatMessageBean;
import com.company.schoolsv.bean.ChatUserBean;
import com.company.schoolsv.bean.ConversationsBean;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatUtils {
    private DBOpenHelper dbOpenHelper;

    public ChatUtils(Context context) {
        dbOpenHelper = new DBOpenHelper(context, "SchoolSV", null, 1);
    }

    public List<ConversationsBean> findAllConversations() {
        List<ConversationsBean> emConversations = new ArrayList<>();
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        // Follows the SDK map's key order; each bean pairs the key with its conversation.
        for (String s : conversations.keySet()) {
            emConversations.add(new ConversationsBean(s, conversations.get(s)));
        }
        return emConversations;
    }

    public List<ChatMessageBean> findAllMessage(String conversationId) {
        List<ChatMessageBean> chatMessageBeans = new ArrayList<>();
        chatMessageBeans.addAll(dbOpenHelper.findAllMessage(conversationId));
        return chatMessageBeans;
    }

    public void insertMessage(String conversationId, String messageId, String userName, String content) {
        boolean isOk = false;
        // Each call loads every row of the conversation, so its cost grows with the conversation's
        // size.
        List<ChatMessageBean> beans = findAllMessage(conversationId);
        for (ChatMessageBean chatMessageBean : beans) {
            if (TextUtils.equals(chatMessageBean.getMessageId(), messageId)) {
                isOk = true;
            }
        }
        if (!isOk) {
            // The stored time is the moment of insertion, not the message's own time.
            dbOpenHelper.insertMessage(conversationId, messageId, userName, content, System.currentTimeMillis() + "");
        }
    }

    public void insertUser(String nickName, String avatarUrl, String userName) {
        if (dbOpenHelper.isUserExist(userName)) {
            dbOpenHelper.update(nickName, avatarUrl, userName);
        } else {
            dbOpenHelper.insert(nickName, avatarUrl, userName);
        }
    }

    public List<ChatUserBean> findAllUser() {
        return dbOpenHelper.findAll();
    }

}
