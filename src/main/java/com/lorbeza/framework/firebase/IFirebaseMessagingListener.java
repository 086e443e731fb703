package com.lorbeza.framework.firebase;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Told by FirebaseMessagingManager of each new token and each message.
 */
public interface IFirebaseMessagingListener {
    void onTokenRefresh(Context context, String token);
    void onMessageReceived(Context context, RemoteMessage remoteMessage);
}
