// Stand-in for the Hyphenate push SDK's com.hyphenate.notification.EMNotificationMessage (its native SDK can't load here): one push notification.
package com.hyphenate.notification;

import org.json.JSONObject;

public class EMNotificationMessage {
    private final String content;
    private final JSONObject extras;
    private final boolean needNotification;

    public EMNotificationMessage(String content, JSONObject extras, boolean needNotification) {
        this.content = content;
        this.extras = extras;
        this.needNotification = needNotification;
    }

    public String getNotificationContent() {
        return content;
    }

    public JSONObject getExtras() {
        return extras;
    }

    public boolean isNeedNotification() {
        return needNotification;
    }
}
