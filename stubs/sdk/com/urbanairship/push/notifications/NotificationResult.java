// Stand-in for Airship's NotificationResult (the SDK is not served here): a notification to post,
// or the decision not to show one.
package com.urbanairship.push.notifications;

import android.app.Notification;

public class NotificationResult {

    public static final int STATUS_OK = 0;
    public static final int STATUS_CANCEL = 2;

    private final Notification notification;
    private final int status;

    private NotificationResult(Notification notification, int status) {
        this.notification = notification;
        this.status = status;
    }

    public static NotificationResult notification(Notification notification) {
        return new NotificationResult(notification, STATUS_OK);
    }

    public static NotificationResult cancel() {
        return new NotificationResult(null, STATUS_CANCEL);
    }

    public Notification getNotification() {
        return notification;
    }

    public int getStatus() {
        return status;
    }
}
