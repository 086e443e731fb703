/*
 * Keeps one process-wide push token and a shared listener list, and passes Firebase Cloud
 * Messaging events on to every registered listener. The token is set either by setupToken, which
 * asks Firebase for the current token asynchronously, or by the service callback onNewToken. Both
 * store it in the static field and then call refreshToken, which hands that token to each
 * listener. Incoming messages reach the listeners the same way through onMessageReceived. Because
 * the state is static, listeners added before the service instance exists still receive its
 * callbacks.
 */
package com.lorbeza.framework.firebase;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseMessagingManager extends FirebaseMessagingService {

    final private static String TAG = "LorbezaSDK/FirebaseMessagingManager";

    private static String deviceToken = "";
    /**
     * A copy-on-write list lets listeners be added or removed from other threads while a loop is
     * running, because each loop walks a snapshot of the list.
     */
    private static List<IFirebaseMessagingListener> m_firebaseListeners = new CopyOnWriteArrayList<IFirebaseMessagingListener>();

    public static void addFirebaseListener(IFirebaseMessagingListener listener) {
        m_firebaseListeners.add(listener);
    }

    public static void removeFirebaseListener(IFirebaseMessagingListener listener) {
        m_firebaseListeners.remove(listener);
    }

    private static void refreshToken(Context context) {
        for(IFirebaseMessagingListener listener : m_firebaseListeners) {
            listener.onTokenRefresh(context, deviceToken);
        }
    }

    public static void setupToken(final Context context) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
            // A failed task leaves the stored token unchanged and notifies no listener.
            if (task.isSuccessful()) {
                deviceToken = task.getResult();
                Log.d(TAG, String.format("Apply device token : %s", deviceToken));
                refreshToken(context);
            }
            }
        });
    }

    public FirebaseMessagingManager() {
        super();
    }

    public String getToken() {
        return deviceToken;
    }

    @Override
    public void onNewToken(String token) {
        // Skips the listener round when Firebase reports the token already stored, for example one
        // that setupToken has just fetched.
        if(!deviceToken.equals(token)) {
            deviceToken = token;
            Log.d(TAG, String.format("New device token : %s", token));
            refreshToken(this);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Classe utilisée pour recevoir des messages de type notification de Firebase
        Log.d(TAG, "Notification received");

        for(IFirebaseMessagingListener listener : m_firebaseListeners) {
            listener.onMessageReceived(this, remoteMessage);
        }
    }
}
