/*
 * Starts the whole application under a test runner and checks the start-up work: the application
 * type, Helpshift installed with the manifest's values and receiving Firebase tokens, the
 * Facebook, Airship and Firebase SDKs ready, and the initialization traces. It then builds a
 * GameActivity and checks that it became the activity held by ActivityManager.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.helpshift.Helpshift;
import com.lorbeza.framework.firebase.FirebaseMessagingManager;
import com.lorbeza.nativeengine.GameTestRunner;
import com.urbanairship.UAirship;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(GameTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationAndActivityStart() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameEngineApplication);
        // Helpshift was installed with the manifest's ids, and its Firebase listener registered.
        assertEquals("lorbeza_platform_20261217", Helpshift.getInstalledPlatformId());
        assertEquals("lorbeza.helpshift.com", Helpshift.getInstalledDomain());
        // A token given to the Firebase messaging service must reach Helpshift, which shows its
        // listener was registered at start.
        Robolectric.buildService(FirebaseMessagingManager.class).create().get().onNewToken("token-at-start");
        assertEquals("token-at-start", Helpshift.getPushToken());
        assertTrue(FacebookSdk.isInitialized());
        assertNotNull(UAirship.shared());
        assertNotNull(FirebaseApp.getInstance());
        // The Firebase token was asked for (a service set its bit) and the Google client set up.
        List<String> traced = new ArrayList<>();
        // Traces are read back from the log under this tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LorbezaSDK/GameEngineApplication"))
            traced.add(item.msg);
        assertTrue(traced.containsAll(List.of("Firebase initialization succeeded", "GoogleClient initialization succeeded (version 1)")));

        // setup drives the activity through its creation and resume, and onCreate registers it
        // with ActivityManager.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertSame(activity, ActivityManager.getActivity());
    }
}
