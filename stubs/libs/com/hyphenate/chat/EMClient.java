// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMClient (its native SDK and chat server can't be had here): the in-process chat client.
package com.hyphenate.chat;

import android.content.Context;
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

    /** Nothing to set up in the process; kept for the start-up call. */
    public void init(Context context, EMOptions options) {
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    /** Signs in as this user: its conversations become the ones read and written. No server, so any password passes. */
    public void login(String userName, String password, EMCallBack callback) {
        if (userName == null || userName.isEmpty()) {
            if (callback != null) callback.onError(101, "invalid user name");
            return;
        }
        currentUser = userName;
        if (callback != null) callback.onSuccess();
    }

    public int logout(boolean unbindToken) {
        currentUser = null;
        return 0;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    synchronized Handler mainHandler() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }
}
