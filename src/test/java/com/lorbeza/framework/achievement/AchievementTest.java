/*
 * Tests the Achievement wrapper over Play Games achievements, which works through a GoogleClient
 * installed as Engine.googleClient. setUp declares three achievements on Games and builds a
 * GameActivity. signIn takes the client through a sign-in-required failure and a completed
 * sign-in. Results reach the engine asynchronously as onAchievementLoaded, onAchievementUpdated
 * and onAuthentificationComplete calls, which the tests await or read back. Without sign-in,
 * updating, loading, showing and resetting are expected to send no achievement callback and start
 * no screen.
 */
package com.lorbeza.framework.achievement;

import static com.google.android.gms.games.achievement.Achievement.TYPE_INCREMENTAL;
import static com.google.android.gms.games.achievement.Achievement.TYPE_STANDARD;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.framework.googleplayservices.GoogleClient;
import com.lorbeza.framework.googleplayservices.PlayServicesSignIn;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(GameTestRunner.class)
public class AchievementTest {
    private GameActivity activity;
    private GoogleClient client;
    private Achievement achievement;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        Games.reset();
        // Arguments are id, title, description, type, total steps and a hidden flag; the loaded
        // JSON shows isHidden true only for "secret".
        Games.declareAchievement("first", "First", "Play once", TYPE_STANDARD, 0, false);
        Games.declareAchievement("grind", "Grind", "Play five times", TYPE_INCREMENTAL, 5, false);
        Games.declareAchievement("secret", "Secret", "?", TYPE_STANDARD, 0, true);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        client = new GoogleClient("server-client-id");
        // The client the Achievement calls go through.
        Engine.googleClient = client;
        achievement = new Achievement();
    }

    @After
    public void tearDown() {
        client.logOut(); // the SDK keeps the signed-in account for the whole process
    }

    private void signIn() throws Exception {
        // Reports a sign-in-required failure to the client, then completes sign-in on the activity
        // with an account id and auth code, leaving the client connected.
        client.onConnectionFailed(new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
        PlayServicesSignIn.complete(activity, PlayServicesSignIn.account("g-7", "auth-code-7"));
    }

    @Test
    public void updatesLoadsAndResetsWhenConnected() throws Exception {
        signIn();
        achievement.updateAchievement("first", TYPE_STANDARD, 1, 1);
        achievement.updateAchievement("grind", TYPE_INCREMENTAL, 3, 3); // 3 of 3 steps sets steps, only 1 of 1 unlocks
        achievement.loadAchievements();

        // Results arrive as a success flag plus JSON in declaration order. Standard achievements
        // show 0 of 1 steps, while "grind" keeps 3 of its 5 steps and stays locked.
        assertArrayEquals(new Object[] {true, "[{\"id\":\"first\",\"title\":\"First\",\"description\":\"Play once\","
                + "\"isIncremental\":false,\"currentSteps\":0,\"totalSteps\":1,\"isHidden\":false,\"isUnlocked\":true},"
                + "{\"id\":\"grind\",\"title\":\"Grind\",\"description\":\"Play five times\","
                + "\"isIncremental\":true,\"currentSteps\":3,\"totalSteps\":5,\"isHidden\":false,\"isUnlocked\":false},"
                + "{\"id\":\"secret\",\"title\":\"Secret\",\"description\":\"?\","
                + "\"isIncremental\":false,\"currentSteps\":0,\"totalSteps\":1,\"isHidden\":true,\"isUnlocked\":false}]"},
                Engine.await("onAchievementLoaded", 5000).args);

        // the reset needs a Play services token, which this device cannot give
        achievement.resetAchievements("reset-1");
        // The reset is reported with the caller's id and false.
        assertArrayEquals(new Object[] {"reset-1", false}, Engine.await("onAchievementUpdated", 5000).args);
    }

    @Test
    public void theAchievementsScreenDisconnectsOnItsResult10001() throws Exception {
        signIn();
        achievement.showAchievements();
        // The screen is started through the main looper, so the looper is idled before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.intent.getAction());

        // An OK result from the screen leaves the connection alone.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
        assertTrue(client.isConnectedToSystem());
        // Result code 10001 on the same screen disconnects the client and reports a failed
        // authentication with two empty strings.
        shadowOf(activity).receiveResult(screen.intent, 10001, null);
        assertFalse(client.isConnectedToSystem());
        assertArrayEquals(new Object[] {false, "", ""}, Engine.last("onAuthentificationComplete").args);
    }

    @Test
    public void withoutAConnectionEachCallOnlyTraces() throws Exception {
        // Nothing is signed in, so neither the API nor a connection is reported available.
        assertFalse(achievement.isAPIAvailable());
        assertFalse(achievement.isConnectedToSystem());
        achievement.authenticatePlayer();
        // authenticatePlayer answers at once, with false.
        assertEquals(false, Engine.last("onAuthentificationComplete").arg(0));

        achievement.updateAchievement("first", TYPE_STANDARD, 1, 1);
        achievement.loadAchievements();
        achievement.showAchievements();
        achievement.resetAchievements("reset-2");
        // Gives background work 200 ms and drains the main looper, so a late callback or started
        // screen would already show up in the checks below.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Engine.last("onAchievementLoaded"));
        assertNull(Engine.last("onAchievementUpdated"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
