/*
 * Checks how GoogleClient turns Google sign-in outcomes into the engine's
 * onAuthentificationComplete call: true with the player id and server auth code on success, or
 * false with empty strings on failure. Failures are fed straight into onConnectionFailed with
 * chosen statuses. The sign-in activity the client starts is then completed, either by
 * PlayServicesSignIn or by the SDK's own hub, and its result is handed back to the game activity.
 */
package com.lorbeza.framework.googleplayservices;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(GameTestRunner.class)
public class GoogleClientTest {
    private GameActivity activity;
    private GoogleClient client;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        Games.reset();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        client = new GoogleClient("server-client-id");
    }

    @After
    public void tearDown() {
        client.logOut(); // the SDK keeps the signed-in account for the whole process
    }

    @Test
    public void signInRequiredSignsInThroughTheSignInScreen() throws Exception {
        // what login's silent sign-in answers where the player has not signed in yet
        client.onConnectionFailed(new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
        // declarePlayer lets the games client find player-1 for this account, which is the id the
        // engine is expected to receive.
        GoogleSignInAccount account = PlayServicesSignIn.account("g-1", "auth-code-1");
        Games.declarePlayer(account, "player-1");
        // The SIGN_IN_REQUIRED status made the client start the sign-in activity for RC_SIGN_IN;
        // complete answers that activity with the account.
        PlayServicesSignIn.complete(activity, account);

        assertArrayEquals(new Object[] {true, "player-1", "auth-code-1"}, Engine.last("onAuthentificationComplete").args);
        assertTrue(client.isConnectedToSystem());
        client.logOut();
        assertFalse(client.isConnectedToSystem());
        // Logging out disconnects without sending a second callback.
        assertEquals(1, Engine.calls("onAuthentificationComplete").size());
    }

    @Test
    public void failuresReportADisconnectWithTheStatus() throws Exception {
        // no Play services here: the silent sign-in fails with a status that no flow resolves
        client.login();
        // login completes asynchronously, so the test waits up to 5 seconds for the failure
        // callback.
        assertArrayEquals(new Object[] {false, "", ""}, Engine.await("onAuthentificationComplete", 5000).args);
        // Nothing is started for a status that has no resolution.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The failure is logged under the "LorbezaSDK" tag together with the status name.
        assertTrue(ShadowLog.getLogsForTag("LorbezaSDK").stream()
                .anyMatch(log -> log.msg.contains("Status : (API_NOT_CONNECTED) : ")));

        // the sign-in screen, without Play services, answers a failure too
        client.onConnectionFailed(new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // Built from the client's own intent, the hub finishes with a failure result, which is
        // then passed back to the game activity.
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get();
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        // One call for the earlier failure plus one for this one.
        assertEquals(2, Engine.calls("onAuthentificationComplete").size());
        assertArrayEquals(new Object[] {false, "", ""}, Engine.last("onAuthentificationComplete").args);
        assertFalse(client.isConnectedToSystem());
    }

    @Test
    public void aStatusResolutionIsStartedForTheSignInResult() {
        Status status = new Status(CommonStatusCodes.RESOLUTION_REQUIRED, null,
                PendingIntent.getActivity(activity, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE));
        client.onConnectionFailed(status);
        // A RESOLUTION_REQUIRED status that carries a pending intent makes the client start that
        // intent for RC_SIGN_IN, and nothing is reported until its result comes back.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("resolve", started.intent.getAction());
        assertEquals(GoogleClient.RC_SIGN_IN, started.requestCode);
        assertNull(Engine.last("onAuthentificationComplete"));

        // a resolution that cannot be started is a disconnect
        shadowOf(activity).setThrowIntentSenderException(true);
        client.onConnectionFailed(status);
        // When the resolution cannot be started, the disconnect is reported at once.
        assertArrayEquals(new Object[] {false, "", ""}, Engine.last("onAuthentificationComplete").args);
    }
}
