/*
 * Bridges Firebase topic messaging to native code. Constructing an instance registers it with
 * FirebaseMessagingManager. Only topic-addressed messages reach notifyMessageReceived, keyed by
 * message id and carrying the data payload. Direct messages and token refreshes are only traced.
 * Subscribe and unsubscribe pass the topic straight to Firebase.
 */
package com.lorbeza.framework.firebase;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.lorbeza.engine.application.Application;

import java.util.Map;

public class RemoteNotificationManager  implements IFirebaseMessagingListener {

    private static final String TAG = "RemoteNotificationManager";

    public RemoteNotificationManager() {
        Application.trace("RemoteNotificationManager.<ctor>()");
        FirebaseMessagingManager.addFirebaseListener(this);
    }

    public void subscribeToTopic(String topic) {
        Application.trace("RemoteNotificationManager - subscribe to topic: "+topic);
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        Application.trace("RemoteNotificationManager - unsubscribe from topic: "+topic);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    // IFirebaseMessagingListener
    @Override
    public void onTokenRefresh(Context context, String token) {
        Application.trace("RemoteNotificationManager - token refreshed: "+token);
    }

    @Override
    public void onMessageReceived(Context context, RemoteMessage remoteMessage) {
        // from addresses for topics have 'topics' in them
        // otherwise the message is posted to a single user.
        String from = remoteMessage.getFrom();
        Application.trace("RemoteNotificationManager - message received from: "+from);
        // The null check comes before contains so that a message with no sender is skipped. A
        // sender such as "/topics/news" passes the check, and a sender without "topics" in it is
        // ignored.
        if (from != null && from.contains("topics")) {
            notifyMessageReceived(remoteMessage.getMessageId(), remoteMessage.getData());
        }
    }

    // CPP Interface
    public native void notifyMessageReceived(String source, Map<String, String> userInfo);
}
