package com.lorbeza.framework.googleplayservices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.SignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.lorbeza.engine.application.GameActivity;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Play services' sign-in screen (absent here) as a person completes it: the SDK's sign-in hub, that
 * the client started for RC_SIGN_IN, keeps the account as the device's and returns it to the game.
 */
public final class PlayServicesSignIn {
    /** An account in the SDK's own stored form. */
    public static GoogleSignInAccount account(String id, String serverAuthCode) throws JSONException {
        return GoogleSignInAccount.zab("{\"id\":\"" + id + "\",\"email\":\"" + id + "@example.com\",\"serverAuthCode\":\""
                + serverAuthCode + "\",\"expirationTime\":\"0\",\"obfuscatedIdentifier\":\"" + id + "\",\"grantedScopes\":[]}");
    }

    public static void complete(GameActivity activity, GoogleSignInAccount account) throws InterruptedException {
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleClient.RC_SIGN_IN, signIn.requestCode);
        // the action the client names where Play services is installed (here it names NO_IMPL)
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class,
                new Intent(signIn.intent).setAction("com.google.android.gms.auth.GOOGLE_SIGN_IN")).setup().get();
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 4, account.getEmail(), false);
        SafeParcelWriter.writeParcelable(parcel, 7, account, 0, false);
        SafeParcelWriter.writeString(parcel, 8, account.getId(), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("signInAccount", SignInAccount.CREATOR.createFromParcel(parcel)));
        for (int i = 0; i < 200 && !hub.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
