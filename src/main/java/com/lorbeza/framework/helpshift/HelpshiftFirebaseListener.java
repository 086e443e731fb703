/*
 * Forwards push tokens to Helpshift, and hands Helpshift only those Firebase messages whose data
 * has "origin" equal to "helpshift". The constructor does the registering, so an instance must be
 * created before anything is received.
 */
package com.lorbeza.framework.helpshift;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Helpshift;
import com.lorbeza.framework.firebase.FirebaseMessagingManager;
import com.lorbeza.framework.firebase.IFirebaseMessagingListener;

import java.util.Map;

public class HelpshiftFirebaseListener implements IFirebaseMessagingListener {

    public HelpshiftFirebaseListener() {
        FirebaseMessagingManager.addFirebaseListener(this);
    }

    @Override
    public void onTokenRefresh(Context context, String token) {
        Helpshift.registerPushToken(token);
    }

    @Override
    public void onMessageReceived(Context context, RemoteMessage remoteMessage) {
        Map<String, String> hsMap = remoteMessage.getData();
        String originValue = hsMap.get("origin");
        // Messages with no origin key, or with another origin, are left for other listeners.
        if (originValue != null) {
            if (originValue.equals("helpshift")) {
                Helpshift.handlePush(hsMap);
            }
        }
    }
}
