// Stand-in for Airship's NotificationChannelRegistry (the SDK is not served here): creates Airship's
// notification channels in the NotificationManager, where they can be read back.
package com.urbanairship.push.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationChannelRegistry {

    private final Context context;

    public NotificationChannelRegistry(Context context) {
        this.context = context;
    }

    /** Before Android O there are no channels, and this does nothing. */
    public void createNotificationChannel(NotificationChannelCompat channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel.toNotificationChannel());
        }
    }
}
