// Stand-in for Airship's NotificationChannelCompat (the SDK is not served here): a notification
// channel's settings, made into an Android channel by the NotificationChannelRegistry.
package com.urbanairship.push.notifications;

import android.app.NotificationChannel;

public class NotificationChannelCompat {

    private final String id;
    private final CharSequence name;
    private final int importance;
    private String description;
    private boolean showLights;
    private boolean vibrate;

    public NotificationChannelCompat(String id, CharSequence name, int importance) {
        this.id = id;
        this.name = name;
        this.importance = importance;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void enableLights(boolean showLights) {
        this.showLights = showLights;
    }

    public void enableVibration(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /** Android O (API 26) and later. */
    public NotificationChannel toNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        channel.enableLights(showLights);
        channel.enableVibration(vibrate);
        return channel;
    }
}
