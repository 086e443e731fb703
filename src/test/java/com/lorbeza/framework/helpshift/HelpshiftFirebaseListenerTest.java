/*
 * Sends tokens and pushes through the FirebaseMessagingManager service. It checks that Helpshift
 * gets the token and handles only pushes whose "origin" is "helpshift". Helpshift's list of
 * handled pushes is shared across tests, so the checks look at its last entry or its size, and
 * timestamps keep the values unique.
 */
package com.lorbeza.framework.helpshift;

import static org.junit.Assert.*;

import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Helpshift;
import com.lorbeza.framework.firebase.FirebaseMessagingManager;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(GameTestRunner.class)
public class HelpshiftFirebaseListenerTest {
    private FirebaseMessagingManager service;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        service = Robolectric.buildService(FirebaseMessagingManager.class).create().get();
    }

    private static RemoteMessage push(String... keyValues) {
        // Builds a data message from alternating keys and values; an odd count fails on the
        // missing value.
        RemoteMessage.Builder builder = new RemoteMessage.Builder("1234567890@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) {
            builder.addData(keyValues[i], keyValues[i + 1]);
        }
        return builder.build();
    }

    @Test
    public void tokenAndHelpshiftPushesReachHelpshift() {
        String token = "hs-token-" + System.nanoTime();
        service.onNewToken(token);
        assertEquals(token, Helpshift.getPushToken());

        String issue = "issue-" + System.nanoTime();
        service.onMessageReceived(push("origin", "helpshift", "issue_id", issue));
        List<Map<String, String>> handled = Helpshift.getHandledPushes();
        // The whole data map is handed over unchanged.
        assertEquals(Map.of("origin", "helpshift", "issue_id", issue), handled.get(handled.size() - 1));
    }

    @Test
    public void otherPushesAreLeftAlone() {
        int before = Helpshift.getHandledPushes().size();
        // A different origin and a missing origin both leave the handled list as it was.
        service.onMessageReceived(push("origin", "airship", "issue_id", "x"));
        service.onMessageReceived(push("issue_id", "y"));
        assertEquals(before, Helpshift.getHandledPushes().size());
    }
}
