// Stand-in for Airship's AirshipFirebaseIntegration (the SDK is not served here): hands Firebase
// tokens to the push manager, and displays Airship pushes as the SDK does: the registered
// NotificationProvider gives the arguments and the notification, which is then posted with the
// NotificationManager. A push is displayed only with user notifications enabled, a provider set and
// an alert to show.
package com.urbanairship.push.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.NotificationArguments;
import com.urbanairship.push.notifications.NotificationProvider;
import com.urbanairship.push.notifications.NotificationResult;

public class AirshipFirebaseIntegration {

    private static final String TAG = "AirshipFirebase";

    private AirshipFirebaseIntegration() {
    }

    public static void processNewToken(Context context, String token) {
        UAirship airship = flying();
        if (airship != null) {
            airship.getPushManager().onPushTokenReceived(token);
        }
    }

    /** Handles the push on the calling thread and returns once any notification is posted. */
    public static void processMessageSync(Context context, RemoteMessage message) {
        UAirship airship = flying();
        if (airship == null) {
            return;
        }
        PushMessage push = new PushMessage(message.getData());
        if (!push.containsAirshipKeys()) {
            Log.d(TAG, "not an Airship push, ignored");
            return;
        }
        PushManager pushManager = airship.getPushManager();
        NotificationProvider provider = pushManager.getNotificationProvider();
        String alert = push.getAlert();
        if (!pushManager.getUserNotificationsEnabled() || provider == null || alert == null || alert.isEmpty()) {
            Log.d(TAG, "push not displayed");
            return;
        }

        Context appContext = UAirship.getApplicationContext();
        NotificationArguments arguments = provider.onCreateNotificationArguments(appContext, push);
        NotificationResult result = provider.onCreateNotification(appContext, arguments);
        Notification notification = result.getNotification();
        if (result.getStatus() != NotificationResult.STATUS_OK || notification == null) {
            Log.d(TAG, "push notification cancelled");
            return;
        }
        provider.onNotificationCreated(appContext, notification, arguments);
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(arguments.getNotificationTag(), arguments.getNotificationId(), notification);
    }

    private static UAirship flying() {
        try {
            return UAirship.shared();
        } catch (IllegalStateException e) {
            Log.e(TAG, "Airship has not taken off, push ignored");
            return null;
        }
    }
}
