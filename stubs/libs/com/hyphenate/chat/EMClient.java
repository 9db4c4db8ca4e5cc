// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMClient (its native SDK and chat server can't be had here): the in-process chat client.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager(this);
    private volatile String currentUser;
    private Handler mainHandler;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    /** Signs in as this user: its conversations become the ones read and written. No server, so any password passes. */
    public void login(String userName, String password, EMCallBack callback) {
        currentUser = userName;
    }

    public int logout(boolean unbindToken) {
        currentUser = null;
        return 0;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    synchronized Handler mainHandler() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }
}
