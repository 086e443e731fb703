// Stand-in for Airship's NotificationProvider (the SDK is not served here): builds the notification
// Airship displays for a push.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushMessage;

public interface NotificationProvider {

    NotificationArguments onCreateNotificationArguments(Context context, PushMessage message);

    NotificationResult onCreateNotification(Context context, NotificationArguments arguments);

    /** Called with the built notification just before it is posted. */
    void onNotificationCreated(Context context, Notification notification, NotificationArguments arguments);
}
