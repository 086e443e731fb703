// Stand-in for Airship's PushManager (the SDK is not served here): whether user notifications are
// enabled (off until the app turns them on), the push token, the notification provider that builds
// displayed pushes, and the notification channel registry.
package com.urbanairship.push;

import android.content.Context;

import com.urbanairship.push.notifications.NotificationChannelRegistry;
import com.urbanairship.push.notifications.NotificationProvider;

public class PushManager {

    private final NotificationChannelRegistry channelRegistry;
    private boolean userNotificationsEnabled;
    private String pushToken;
    private NotificationProvider notificationProvider;

    public PushManager(Context context) {
        this.channelRegistry = new NotificationChannelRegistry(context);
    }

    public NotificationChannelRegistry getNotificationChannelRegistry() {
        return channelRegistry;
    }

    public synchronized void setNotificationProvider(NotificationProvider provider) {
        notificationProvider = provider;
    }

    public synchronized NotificationProvider getNotificationProvider() {
        return notificationProvider;
    }

    public synchronized void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public synchronized boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    /** The token last given by the push provider, or null. */
    public synchronized String getPushToken() {
        return pushToken;
    }

    /** Called by AirshipFirebaseIntegration when Firebase hands out a new token. */
    public synchronized void onPushTokenReceived(String token) {
        pushToken = token;
    }
}
