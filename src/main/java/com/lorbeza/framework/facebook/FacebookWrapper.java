/*
 * Bridges the Facebook SDK to native game code: login, permission requests, link sharing, game
 * requests and raw Graph GETs each start an SDK or HTTP operation and end by calling one of the
 * native on...Complete methods. Each login or dialog flow registers this object with the activity
 * under a request code, then gives the SDK a callback bound to the shared CallbackManager.
 * onActivityResult drops that registration and forwards the result to the manager, which fires the
 * callback. Request-based calls carry a caller-chosen id that is passed back unchanged, and the
 * current AccessToken is the session state read throughout.
 */
package com.lorbeza.framework.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.IActivityResultCallback;
import com.lorbeza.engine.application.IActivityStateListener;
import com.lorbeza.framework.network.RestCallback;
import com.lorbeza.framework.network.RestRequest;
import com.lorbeza.framework.network.RestResult;

import java.util.Arrays;

public class FacebookWrapper implements IActivityResultCallback, IActivityStateListener{

        /**
         * Created once in the constructor and shared by every login, share and game-request
         * callback; onActivityResult feeds it each activity result.
         */
        private CallbackManager m_callbackManager;
        private final String m_appId;

        /**
         * Outcome strings for the native callbacks: login passes one as the cause, while dialogs
         * pass one in place of response data.
         */
        private static final String CANCEL_STRING       = "cancel_callback";
        private static final String ERROR_STRING        = "error_callback";
        private static final String SUCCESS_STRING      = "success_callback";
        private static final int    REQUEST_TIMEOUT     = 30000;


        /**
         * Keys for the activity's result-callback registry; login, reauthorization and
         * newPermissions all use the login key.
         */
        private static final int FACEBOOK_REQUEST_LOGIN_ID  = 64206;
        private static final int FACEBOOK_SHARE_APP_ID      = 64207;
        private static final int FACEBOOK_REQUEST_APP_ID    = 64210;

        /**
         * Bit masks tested against the constructor flag. Example: flag 9 is 1 + 8, which turns on
         * auto logging and limited data use and leaves advertiser id collection off.
         */
        private final static int ENABLE_AUTO_LOG_EVENTS = 1;
        private static final int ENABLE_ADVERTISER_ID_COLLECTION = 1<<1;
        private static final int ENABLE_LIMITED_DATA_USAGE = 1<<3;

    public FacebookWrapper(String a_appId, int flag){
        Application.trace("FacebookWrapper ctr.");
        ActivityManager.addActivityStateListener(this);
        // Each setting is applied before the token refresh and before the callback manager exists;
        // limited data use always gets country and state 0 here.
        setAutoLogAppEventsEnabled((flag&ENABLE_AUTO_LOG_EVENTS)==ENABLE_AUTO_LOG_EVENTS);
        setAdvertiserIDCollectionEnabled((flag&ENABLE_ADVERTISER_ID_COLLECTION)==ENABLE_ADVERTISER_ID_COLLECTION);
        setLimitedDataUseEnabled((flag&ENABLE_LIMITED_DATA_USAGE)==ENABLE_LIMITED_DATA_USAGE,0,0);


       // A FacebookException is only logged, so construction still completes and the callback
       // manager is still created.
       try {
            AccessToken.refreshCurrentAccessTokenAsync();
        } catch (FacebookException e) {
            Application.trace("FacebookWrapper: AccessToken error = " + e.getMessage());
            Application.trace("FacebookWrapper: Ensure a valid \"com.facebook.sdk.ClientToken\" meta-data is present in the AndroidManifest.xml");
        }

        m_appId = a_appId;
        m_callbackManager = CallbackManager.Factory.create();

    }

    public void setAutoLogAppEventsEnabled(boolean a_enable){
        FacebookSdk.setAutoLogAppEventsEnabled(a_enable);
    }

    public void setAdvertiserIDCollectionEnabled(boolean a_enable) {
        FacebookSdk.setAdvertiserIDCollectionEnabled(a_enable);
    }

    /**
     * When enabled, passes the LDU option with the given country and state codes; when disabled,
     * passes an empty option list.
     */
    public void setLimitedDataUseEnabled(boolean a_enable, int a_country, int a_state) {
        if(a_enable) {
            FacebookSdk.setDataProcessingOptions(new String[]{"LDU"}, a_country, a_state);
        }else{
            FacebookSdk.setDataProcessingOptions(new String[]{});
        }
    }

    /**
     * With no token, goes straight to the login dialog. With a token, first checks it by fetching
     * the "me" Graph path: a non-200 status logs out and starts a fresh login, while success
     * either reauthorizes data access or reports the token with SUCCESS_STRING.
     */
    public void login(final String[] a_permissions){
        Application.trace("FacebookWrapper login. Application id = " + m_appId);

        if ( AccessToken.getCurrentAccessToken() == null){
            facebookLoginWithPermissions(a_permissions);
        }
        else{
            // The native version string is joined directly between the host and "me", so it must
            // start and end with a slash.
            String _url = "https://graph.facebook.com" + getFacebookVersion() + "me" + "?access_token=" + AccessToken.getCurrentAccessToken().getToken();

            RestRequest.httpGet(_url, new RestCallback() {
                @Override
                public void onFinished(RestResult result) {
                    if (result.httpStatus != 200) {
                        // Logging out first drops the rejected token, so the login that follows
                        // starts a new session.
                        logout();
                        facebookLoginWithPermissions(a_permissions);
                    }
                    else {
                        // The token is read again because it can change while the request is in
                        // flight. The session is kept: reauthorization renews its data access.
                        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isDataAccessExpired()) {
                            facebookReauthorizeDataAccess();
                        }
                        else {
                            onFacebookAuthorizeComplete(AccessToken.getCurrentAccessToken().getToken(), SUCCESS_STRING);
                        }
                    }
                }
            });
        }
    }

    /**
     * Registers the login handler anew on every login or reauthorization, because onActivityResult
     * removes the activity key after a single result.
     */
    private void facebookLoginRegisterCallback(){
        ActivityManager.getActivity().addActivityResultCallback(FACEBOOK_REQUEST_LOGIN_ID, this);
        LoginManager.getInstance().registerCallback(m_callbackManager,new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Application.trace("FacebookWrapper: login OK");
                // Reads the token from the current AccessToken rather than from loginResult.
                onFacebookAuthorizeComplete(AccessToken.getCurrentAccessToken().getToken(),SUCCESS_STRING);
            }

            @Override
            public void onCancel() {
                Application.trace("FacebookWrapper: login CANCELED");
                // Cancel and error both report an empty token; only the error path also logs out.
                onFacebookAuthorizeComplete("",CANCEL_STRING);
            }

            @Override
            public void onError(FacebookException e) {
                Application.trace("FacebookWrapper: login ERROR = " + e.toString() + Arrays.toString(e.getStackTrace()) + e.getMessage());

                logout();
                onFacebookAuthorizeComplete("",ERROR_STRING);
            }
        });
    }
    private void facebookLoginWithPermissions(String[] a_permissions) {
        Application.trace("FacebookWrapper: facebookLoginWithPermissions");
        facebookLoginRegisterCallback();
        LoginManager.getInstance().logInWithReadPermissions(ActivityManager.getActivity(), Arrays.asList(a_permissions));
    }

    private void facebookReauthorizeDataAccess() {
        Application.trace("FacebookWrapper: facebookReauthorizeDataAccess");
        facebookLoginRegisterCallback();
        LoginManager.getInstance().reauthorizeDataAccess(ActivityManager.getActivity());
    }



    /**
     * Every outcome, cancel and error included, reports the full current permission set rather
     * than a success flag, so native code must compare it with what it asked for. a_read chooses
     * read or publish permissions.
     */
    public void newPermissions(final int a_requestId, final String[] a_permissions, final boolean a_read){
        Application.trace("FacebookWrapper : newPermissions with id =" + a_requestId);
        ActivityManager.getActivity().addActivityResultCallback(FACEBOOK_REQUEST_LOGIN_ID, this);
        LoginManager.getInstance().registerCallback(m_callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onFacebookNewPermissionComplete(a_requestId, getCurrentPermissionsArray());
            }

            @Override
            public void onCancel() {
                Application.trace("FacebookWrapper: newPermissions cancel");
                onFacebookNewPermissionComplete(a_requestId,getCurrentPermissionsArray());
            }

            @Override
            public void onError(FacebookException e) {
                Application.trace("FacebookWrapper: newPermissions error = " + e.toString() + Arrays.toString(e.getStackTrace()) + e.getMessage());
                onFacebookNewPermissionComplete(a_requestId,getCurrentPermissionsArray());
            }
        });

        if (a_read) {
            LoginManager.getInstance().logInWithReadPermissions(ActivityManager.getActivity(), Arrays.asList(a_permissions));
        } else {
            LoginManager.getInstance().logInWithPublishPermissions(ActivityManager.getActivity(), Arrays.asList(a_permissions));
        }
    }

    /**
     * Any status other than 200 reports the single string "{" in place of the body, under the same
     * request id.
     */
    public void executeRequest(final int a_requestId, final String a_url){
        RestRequest.httpGet(a_url, new RestCallback() {
            @Override
            public void onFinished(RestResult result) {
                if(result.httpStatus == 200){
                    onFacebookRequestComplete(a_requestId, result.content);
                }else{
                    onFacebookRequestComplete(a_requestId, "{");
                }
            }
        });
    }

    /**
     * The link comes from the "link" key of a_params. Without an open session, or when the share
     * dialog can't be shown, ERROR_STRING is reported immediately.
     */
    public void publishStreamDialog(final int a_requestId, final Bundle a_params){
        Application.trace("FacebookWrapper: publishStreamDialogRequest params = " + a_params.toString());
        if(isSessionOpened()){
            final ShareDialog _shareDialog = new ShareDialog(ActivityManager.getActivity());
            if (ShareDialog.canShow(ShareLinkContent.class)) {

                ShareLinkContent _linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(a_params.getString("link")))
                        .build();

                // Both the activity key and the SDK callback are set up before show, so the
                // dialog's result has a handler when it returns.
                ActivityManager.getActivity().addActivityResultCallback(FACEBOOK_SHARE_APP_ID, this);
                _shareDialog.registerCallback(m_callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result sharerResult) {
                        Application.trace("FacebookWrapper: publishStreamDialog success");
                        onFacebookRequestComplete(a_requestId, SUCCESS_STRING);
                    }

                    @Override
                    public void onCancel() {
                        Application.trace("FacebookWrapper: publishStreamDialog cancel");
                        onFacebookRequestComplete(a_requestId, CANCEL_STRING);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Application.trace("FacebookWrapper: publishStreamDialog error = " + e.toString() + Arrays.toString(e.getStackTrace()) + e.getMessage());
                        onFacebookRequestComplete(a_requestId, ERROR_STRING);
                    }
                });
                _shareDialog.show(_linkContent);
            }else{
                Application.trace("FacebookWrapper: share dialog can't be shown");
                onFacebookRequestComplete(a_requestId, ERROR_STRING);
            }
        }else{
            Application.trace("FacebookWrapper: Session isn't opened!");
            onFacebookRequestComplete(a_requestId, ERROR_STRING);
        }
    }


    /**
     * Sends the "message" value from a_params to every id in a_recipients through the game request
     * dialog; the outcome maps to SUCCESS_STRING, CANCEL_STRING or ERROR_STRING under a_requestId,
     * and with no session ERROR_STRING is reported at once.
     */
    public void appRequests(final int a_requestId, final Bundle a_params, final String[] a_recipients){
        Application.trace("FacebookWrapper: appRequests params : " + a_params.toString());

        if(isSessionOpened()){
            final GameRequestDialog _requestDialog = new GameRequestDialog(ActivityManager.getActivity());

            GameRequestContent _requestContent = new GameRequestContent.Builder()
                    .setMessage(a_params.getString("message"))
                    .setRecipients(Arrays.asList(a_recipients))
                    .build();

            ActivityManager.getActivity().addActivityResultCallback(FACEBOOK_REQUEST_APP_ID, this);
            _requestDialog.registerCallback(m_callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    onFacebookRequestComplete(a_requestId, SUCCESS_STRING);
                }

                @Override
                public void onCancel() {
                    Application.trace("FacebookWrapper: appRequests cancel");
                    onFacebookRequestComplete(a_requestId, CANCEL_STRING);
                }

                @Override
                public void onError(FacebookException e) {
                    Application.trace("FacebookWrapper: appRequests error = " + e.toString() + Arrays.toString(e.getStackTrace()) + e.getMessage());
                    onFacebookRequestComplete(a_requestId, ERROR_STRING);
                }
            });
            _requestDialog.show(_requestContent);
        }else {
            Application.trace("FacebookWrapper: Session isn't opened!");
            onFacebookRequestComplete(a_requestId, ERROR_STRING);
        }
    }


    /**
     * Only clears the SDK login state; no native callback follows.
     */
    public void logout(){

        LoginManager.getInstance().logOut();
    }


    @Override
    public void onActivityResult(int a_requestCode, int a_resultCode, Intent a_data) {
        Application.trace("FacebookWrapper : onActivityResult requestCode: " + a_requestCode + " resultCode:" + a_resultCode);
        ActivityManager.getActivity().removeActivityResultCallback(a_requestCode);
        m_callbackManager.onActivityResult(a_requestCode,a_resultCode,a_data);
    }

    /**
     * Implemented in native code; every flow here ends in one of the first three, and
     * onFacebookAuthorizeComplete gets the token or an empty string plus the cause.
     */
    public native void onFacebookAuthorizeComplete(String a_parameters, String a_causedBy);
    public native void onFacebookRequestComplete(int a_requestId, String a_parameters);
    public native void onFacebookNewPermissionComplete(int a_requestId, String[] a_permissions);
    public native String getFacebookVersion();


    // private helpers
    private boolean isSessionOpened(){
        // Counts any current token as an open session, without checking expiry.
        return AccessToken.getCurrentAccessToken() != null;
    }

    private String[] getCurrentPermissionsArray(){
        // Expects a current token, since getPermissions is called on it; the array is sized to the
        // permission set so toArray fills it in place.
        AccessToken _token = AccessToken.getCurrentAccessToken();
        String[] _array = new String[_token.getPermissions().size()];
        return _token.getPermissions().toArray(_array);
    }

    /**
     * Registered as a state listener in the constructor, but every lifecycle hook is empty.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRecreate() {

    }

    @Override
    public void onResume() {

    }
}
