/*
 * Bridges Firebase messaging events into Airship. Constructing the object registers it with
 * FirebaseMessagingManager. New tokens are handed to Airship, and incoming messages are passed on
 * only when their data carries Airship keys or marks an Airship push.
 */
package com.lorbeza.framework.notification.remote;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.lorbeza.framework.firebase.FirebaseMessagingManager;
import com.lorbeza.framework.firebase.IFirebaseMessagingListener;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.fcm.AirshipFirebaseIntegration;

public class UrbanAirshipFirebaseListener implements IFirebaseMessagingListener
{
    public UrbanAirshipFirebaseListener()
    {
        FirebaseMessagingManager.addFirebaseListener(this);
    }

    public void onTokenRefresh(Context currentContext, String newToken)
    {
        AirshipFirebaseIntegration.processNewToken(currentContext, newToken);
    }

    public void onMessageReceived(Context currentContext, RemoteMessage remoteMessage)
    {
        PushMessage airshipMessage = new PushMessage(remoteMessage.getData());
        // Messages from other senders are left unprocessed by this listener.
        if(airshipMessage.containsAirshipKeys() || airshipMessage.isAirshipPush())
        {
            AirshipFirebaseIntegration.processMessageSync(currentContext, remoteMessage);
        }
    }
}
