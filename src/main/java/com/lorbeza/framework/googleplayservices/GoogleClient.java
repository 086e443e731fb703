/*
 * Drives Google Play Games sign-in and reports the outcome through onAuthentificationComplete.
 * login first tries a silent sign-in. If that fails, onConnectionFailed launches either a
 * resolution or the interactive sign-in intent under RC_SIGN_IN, and the result callback
 * registered in the constructor turns the outcome into onConnected or onDisconnected. onConnected
 * marks the status granted, then fetches the player id and reports it with the server auth code.
 * onDisconnected marks the status rejected and reports empty strings. The constructor needs
 * ActivityManager's activity to exist already.
 */
package com.lorbeza.framework.googleplayservices;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.IActivityResultCallback;

import java.util.Arrays;

public class GoogleClient extends GoogleClientBase {

    private GoogleSignInClient m_client;

    /**
     * The same request code is used to launch the resolution, to launch the sign-in intent, and to
     * register the result callback. Changing it in only one place would leave interactive sign-in
     * results unhandled.
     */
    static final int RC_SIGN_IN = 9001;

    public static final int GC_VERSION = 1;

    public GoogleClient(String googleClientId)
    {
        m_authStatus = AuthStatus.authUnknown;

        this.m_googleClientId = googleClientId;


        // The games scope plus a server auth code request tied to the client id is what makes
        // account.getServerAuthCode return a value later in onConnected.
        GoogleSignInOptions options =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestId()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/games"))
                        .requestServerAuthCode(this.m_googleClientId)
                        .build();

        m_client = GoogleSignIn.getClient(ActivityManager.getActivity(), options);

        ActivityManager.getActivity().addActivityResultCallback(RC_SIGN_IN, new IActivityResultCallback()
        {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data)
            {
                Application.trace("GoogleClient - onActivityResult. ResultCode : "+resultCode);

                // The intent is parsed whatever resultCode says. A cancelled or failed sign-in
                // surfaces as an ApiException and is reported as a disconnect, with the status
                // details appended.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try
                {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    onConnected(account, "signed in to Google Play services.");
                }
                catch (ApiException e)
                {
                    onDisconnected(e.toString()+ getStatusDetails(e.getStatus()));
                }
            }
        });
    }

    public void login() {
        m_client.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                try
                {
                    // getResult rethrows a failed task as ApiException. Any silent sign-in failure
                    // therefore goes to onConnectionFailed, which may still offer interactive
                    // sign-in, rather than straight to onDisconnected.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    onConnected(account, "silently signed in.");
                }
                catch (ApiException e)
                {
                    onConnectionFailed(e.getStatus());
                }
            }
        });
    }

    public void disconnect() {
        m_client.signOut();
        // Reports a failed authentication with empty ids without waiting for the signOut task, and
        // leaves m_authStatus unchanged.
        onAuthentificationComplete(false, "", "");
        Application.trace("GoogleClient - disconnect : signed out from Google Play services.");
    }

    /**
     * Signs out without calling onAuthentificationComplete.
     */
    public void logOut() {
        m_client.signOut();
    }

    public boolean isConnectedToSystem() {
        // Depends only on the account the sign-in library last stored, not on m_authStatus.
        return GoogleSignIn.getLastSignedInAccount(ActivityManager.getActivity()) != null;
    }

    public GoogleSignInAccount getAccount() {
        return GoogleSignIn.getLastSignedInAccount(ActivityManager.getActivity());
    }

    public void onConnected(final GoogleSignInAccount account, String reason) {
        Application.trace("GoogleClient - onConnected : "+reason);

        synchronized (m_authStatus) {
            m_authStatus = AuthStatus.authGranted;
        }

        PlayersClient playersClient = Games.getPlayersClient(ActivityManager.getActivity(), account);
        playersClient.getCurrentPlayerId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // Authentication is reported as successful even when the player id lookup fails.
                // In that case the id is an empty string and the server auth code is still passed.
                onAuthentificationComplete(true, task.isSuccessful() ? task.getResult() : "", account.getServerAuthCode());
            }
        });
    }

    public void onDisconnected(String reason) {
        Application.trace("GoogleClient - onDisconnected : "+reason);
        synchronized (m_authStatus) {
            m_authStatus = AuthStatus.authRejected;
        }

        onAuthentificationComplete(false, "", "");
    }

    public void onConnectionFailed(Status status) {
        // Only SIGN_IN_REQUIRED and RESOLUTION_REQUIRED get an interactive retry. Every other
        // status code ends in onDisconnected with its description.
        if (status.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED || status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
            try {
                // A status that carries its own resolution is started directly, and otherwise the
                // plain sign-in intent is launched. Either way the result comes back through the
                // RC_SIGN_IN callback.
                if (status.hasResolution()) {
                    Application.trace("GoogleClient - onConnectionFailed : connection attempt using status resolution.");

                    status.startResolutionForResult(ActivityManager.getActivity(), RC_SIGN_IN);
                } else {
                    Application.trace("GoogleClient - onConnectionFailed : connection attempt using sign-in intent.");

                    Intent intent = m_client.getSignInIntent();
                    ActivityManager.getActivity().startActivityForResult(intent, RC_SIGN_IN);
                }
            } catch (Exception e) {
                // An exception while launching either intent becomes a disconnect that carries the
                // exception text, its stack trace and its message.
                onDisconnected(e.toString() + Arrays.toString(e.getStackTrace()) + e.getMessage());
            }
        } else {
            onDisconnected(status.toString()+ getStatusDetails(status));
        }
    }

    /**
     * Builds "Status : (<code name>) : <description>". For example, a NETWORK_ERROR status gives
     * "Status : (NETWORK_ERROR) : A network error occurred. Retrying should resolve the problem."
     */
    private static String getStatusDetails(Status status) {
        String msg = "Status : (";
        msg += CommonStatusCodes.getStatusCodeString(status.getStatusCode());
        msg += ") : ";
        switch(status.getStatusCode())
        {
            case CommonStatusCodes.SUCCESS_CACHE: msg += "The operation was successful, but was used the device's cache."; break;
            case CommonStatusCodes.SUCCESS: msg += "The operation was successful."; break;
            case CommonStatusCodes.SIGN_IN_REQUIRED: msg += "The client attempted to connect to the service but the user is not signed in. The client may choose to continue without using the API."; break;
            case CommonStatusCodes.INVALID_ACCOUNT: msg += "The client attempted to connect to the service with an invalid account name specified."; break;
            case CommonStatusCodes.RESOLUTION_REQUIRED: msg += "Completing the operation requires some form of resolution."; break;
            case CommonStatusCodes.NETWORK_ERROR: msg += "A network error occurred. Retrying should resolve the problem."; break;
            case CommonStatusCodes.INTERNAL_ERROR: msg += "An internal error occurred. Retrying should resolve the problem."; break;
            case CommonStatusCodes.DEVELOPER_ERROR: msg += "The application is misconfigured. The developer should look at the logs after this to determine more actionable information."; break;
            case CommonStatusCodes.ERROR: msg += "The operation failed with no more detailed information."; break;
            case CommonStatusCodes.INTERRUPTED: msg += "A blocking call was interrupted while waiting and did not run to completion."; break;
            case CommonStatusCodes.TIMEOUT: msg += "Timed out while awaiting the result."; break;
            case CommonStatusCodes.CANCELED: msg += "The result was canceled either due to client disconnect or PendingResult.cancel()"; break;
            case CommonStatusCodes.API_NOT_CONNECTED: msg += "The API previously failed to connect with a resolvable error, but the user declined the resolution."; break;
            case CommonStatusCodes.REMOTE_EXCEPTION: msg += "There was a non-DeadObjectException RemoteException while calling a connected service."; break;
            case CommonStatusCodes.CONNECTION_SUSPENDED_DURING_CALL: msg += "The connection was suspended while the call was in-flight."; break;
            case CommonStatusCodes.RECONNECTION_TIMED_OUT_DURING_UPDATE: msg += "The connection timed-out while waiting for Google Play services to update."; break;
            case CommonStatusCodes.RECONNECTION_TIMED_OUT: msg += "The connection timed-out while attempting to re-connect."; break;
            // For a code not listed, the numeric code appears as the description after the
            // library's name string for it.
            default: msg += Integer.toString(status.getStatusCode()); break;
        }
        return msg;
    }

    public static void initialize(Context context)
    {
    }

    @Override
    public int getVersion() {
        return GC_VERSION;
    }

    @Override
    public GoogleClient getClient() {
        return this;
    }
}
