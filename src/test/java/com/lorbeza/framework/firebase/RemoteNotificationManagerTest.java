/*
 * Runs RemoteNotificationManager against a FirebaseMessagingManager service built by Robolectric.
 * It checks which incoming messages reach the engine, that a new token reaches each registered
 * listener once, and that topic operations reach the Firebase SDK. The manager is one of the
 * service's static listeners, so tearDown removes it to keep it from hearing later tests.
 */
package com.lorbeza.framework.firebase;

import static org.junit.Assert.*;

import android.content.Context;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(GameTestRunner.class)
public class RemoteNotificationManagerTest {
    private RemoteNotificationManager remote;
    private FirebaseMessagingManager service;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        remote = new RemoteNotificationManager();
        service = Robolectric.buildService(FirebaseMessagingManager.class).create().get();
    }

    @After
    public void tearDown() {
        FirebaseMessagingManager.removeFirebaseListener(remote);
    }

    private static RemoteMessage message(String from, String id) {
        // Each message carries a "from" entry beside its payload; the engine is expected to get
        // only the payload.
        return new RemoteMessage.Builder("1234567890@fcm.googleapis.com")
                .setMessageId(id).addData("from", from).addData("event", "double-xp").build();
    }

    @Test
    public void topicMessageReachesTheEngine() {
        // A topic message is forwarded with its id and its data, minus the "from" entry.
        service.onMessageReceived(message("/topics/events", "msg-topic"));
        Engine.Call call = Engine.last("notifyMessageReceived");
        assertEquals("msg-topic", call.arg(0));
        assertEquals(Map.of("event", "double-xp"), call.arg(1));

        service.onMessageReceived(message("1234567890", "msg-direct"));
        // The direct message adds no second call.
        assertEquals(1, Engine.calls("notifyMessageReceived").size());
    }

    @Test
    public void tokensReachEveryListenerOnce() {
        List<String> heard = new ArrayList<>();
        IFirebaseMessagingListener counter = new IFirebaseMessagingListener() {
            public void onTokenRefresh(Context context, String token) { heard.add(token); }
            public void onMessageReceived(Context context, RemoteMessage message) {}
        };
        FirebaseMessagingManager.addFirebaseListener(counter);
        try {
            // The timestamp makes the token differ from any token that earlier tests passed to the
            // service.
            String token = "fcm-token-" + System.nanoTime();
            service.onNewToken(token);
            // Passing the same token again notifies no listener, yet the service still keeps it as
            // the current token.
            service.onNewToken(token);
            assertEquals(List.of(token), heard);
            assertEquals(token, service.getToken());
        } finally {
            FirebaseMessagingManager.removeFirebaseListener(counter);
        }
    }

    @Test
    public void topicsAreSubscribedAndUnsubscribed() throws Exception {
        String topic = "events-" + System.nanoTime();
        remote.subscribeToTopic(topic);
        remote.unsubscribeFromTopic(topic);
        // offline, the real SDK keeps the operations in its queue until it can reach the server
        Context firebase = FirebaseApp.getInstance().getApplicationContext();
        String queue = "";
        // Polls up to 100 times, about 2 seconds at 20 ms each. Each pass idles the main looper so
        // the SDK's queued work runs, and it stops once the unsubscribe entry shows in the queue.
        for (int i = 0; i < 100 && !queue.contains("U!" + topic); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            queue = firebase.getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", "");
        }
        // The queue must hold the subscribe entry directly before the unsubscribe entry, showing
        // that both calls reached the SDK in order.
        assertTrue(queue, queue.contains("S!" + topic + ",U!" + topic));
    }
}
