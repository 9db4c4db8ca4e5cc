// Stand-in for the Hyphenate push SDK's com.hyphenate.notification.core.EMNotificationIntentReceiver (its native SDK can't load here): turns a push broadcast into callbacks.
package com.hyphenate.notification.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.notification.EMNotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcast extras: "content", "extras" (a JSON object as text), "need_notification" (boolean,
 * default true) and "clicked" (boolean: a tap on the notification rather than its arrival).
 */
public abstract class EMNotificationIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        JSONObject extras;
        try {
            extras = new JSONObject(intent.getStringExtra("extras"));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        EMNotificationMessage message = new EMNotificationMessage(intent.getStringExtra("content"), extras,
                intent.getBooleanExtra("need_notification", true));
        if (intent.getBooleanExtra("clicked", false)) onNotificationClick(context, message);
        else onNotifyMessageArrived(context, message);
    }

    public void onNotifyMessageArrived(Context context, EMNotificationMessage message) {
    }

    public void onNotificationClick(Context context, EMNotificationMessage message) {
    }
}
