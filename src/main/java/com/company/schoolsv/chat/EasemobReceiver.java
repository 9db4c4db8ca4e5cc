/*
 * Receives Hyphenate notification intents, reacting when a notification arrives and when the user
 * taps one in the status bar.
 */
package com.company.schoolsv.chat;

import android.content.Context;
import android.util.Log;

import com.hyphenate.notification.EMNotificationMessage;
import com.hyphenate.notification.core.EMNotificationIntentReceiver;

/**
 * 注册消息通知的监听器
 */
public class EasemobReceiver extends EMNotificationIntentReceiver {
    @Override
    public void onNotifyMessageArrived(Context context, EMNotificationMessage message) {
        // Extras are read only for messages that need no notification, and the returned value is
        // not kept.
        if (!message.isNeedNotification()) {
            message.getExtras();
        }
    }

    @Override
    public void onNotificationClick(Context context, EMNotificationMessage message) {
        //通知栏消息内容
        Log.e("线束数据sdadsadsada", message.getNotificationContent().toString());

    }
}
