/*
 * Tests FacebookWrapper against the Facebook SDK with no network: login, permission requests,
 * Graph requests, and the share and app request dialogs, checking what the wrapper reports to the
 * engine. setUp runs a loopback server, set as the JVM's https proxy, that records the first line
 * of each request. It answers 502 while graph is null. Once graph holds a TLS identity, it accepts
 * the CONNECT, acts as the Graph server over TLS and returns an empty JSON object. Login screens
 * are read from the activity's started-for-result intents and answered with a token result or a
 * cancel.
 */
package com.lorbeza.framework.facebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.facebook.internal.Utility;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(GameTestRunner.class)
public class FacebookWrapperTest {
    private GameActivity activity;
    private FacebookWrapper facebook;
    /**
     * Loopback server acting as the https proxy; tearDown closes it, which ends its accept loop.
     */
    private ServerSocket proxy;
    /**
     * Lines seen by the proxy, in order: each CONNECT line and, once graph is set, the request
     * line sent inside the tunnel. It is written by the proxy thread and read by the test, hence a
     * thread-safe list.
     */
    private final List<String> proxied = new CopyOnWriteArrayList<>();
    /** Once set, the proxy answers for the Graph server itself, with this TLS identity. */
    private volatile SSLContext graph;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        // Starts each test with no current token, so login takes the no-session path unless a test
        // sets one.
        AccessToken.setCurrentAccessToken(null);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Flag value 0 sets none of the bits checked in constructionAppliesTheFlagBits.
        facebook = new FacebookWrapper("app-1", 0);
        // the device's https proxy, on loopback, reaches no server (there is no network here)
        proxy = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!proxy.isClosed()) {
                try (Socket socket = proxy.accept()) {
                    // A 2 second read timeout keeps a silent client from stalling the loop.
                    socket.setSoTimeout(2000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    proxied.add(in.readLine());
                    // With no Graph identity, every request gets 502, so the SDK cannot reach the
                    // Graph host.
                    if (graph == null) {
                        socket.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes());
                        continue;
                    }
                    while (!in.readLine().isEmpty()) ;
                    socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                    // Wraps the accepted socket in TLS as the server side; with autoClose false,
                    // the outer try closes the plain socket.
                    try (SSLSocket tls = (SSLSocket) graph.getSocketFactory().createSocket(socket, null, 0, false)) {
                        tls.setUseClientMode(false);
                        // Records the request line the client sent through the tunnel.
                        proxied.add(new BufferedReader(new InputStreamReader(tls.getInputStream())).readLine());
                        tls.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}".getBytes());
                    }
                } catch (Exception closed) {
                }
            }
        }).start();
        // Sends the JVM's https traffic to the proxy; tearDown clears both properties.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        proxy.close();
    }

    private static AccessToken token(String token, String... permissions) {
        // A token with no data access expiry.
        return token(token, null, permissions);
    }

    private static AccessToken token(String token, Date dataAccessExpiration, String... permissions) {
        // Token for user-1 under the SDK's app id with the given permissions and optional data
        // access expiry; the other fields are null.
        return new AccessToken(token, FacebookSdk.getApplicationId(), "user-1", Arrays.asList(permissions),
                null, null, null, null, null, dataAccessExpiration);
    }

    /** A TLS identity for graph.facebook.com, made by the JDK's keytool, that it also trusts. */
    private static SSLContext graphIdentity() throws Exception {
        // A unique name in the temp directory keeps runs apart; the file is deleted once loaded.
        File store = new File(System.getProperty("java.io.tmpdir"), "graph-" + System.nanoTime() + ".p12");
        // keytool makes an EC key pair with a self-signed certificate for the Graph host name;
        // waitFor makes sure the store exists before it is loaded.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
                "-storepass", "graph-pass", "-alias", "graph", "-keyalg", "EC", "-dname", "CN=graph.facebook.com",
                "-ext", "SAN=dns:graph.facebook.com").inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance(store, "graph-pass".toCharArray());
        store.delete();
        KeyManagerFactory keyManager = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManager.init(keys, "graph-pass".toCharArray());
        TrustManagerFactory trustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as the trust store, so clients using this context accept the
        // proxy's self-signed certificate.
        trustManager.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManager.getKeyManagers(), trustManager.getTrustManagers(), null);
        return context;
    }

    /** The SDK's login screen, started for the permissions asked. */
    private IntentForResult loginScreen(String... permissions) {
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // The login screen must come with request code 64206 and ask for at least the given
        // permissions.
        assertEquals(64206, screen.requestCode);
        assertTrue(request(screen).getPermissions().containsAll(Arrays.asList(permissions)));
        return screen;
    }

    /** The SDK's dialog screen, started for the share or request code, closed by the user. */
    private void cancelDialogScreen(int requestCode) {
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, screen.requestCode);
        assertEquals(FacebookActivity.class.getName(), screen.intent.getComponent().getClassName());
        // Cancels the dialog with the SDK's protocol result intent carrying a cancel exception,
        // then idles so the callback runs.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(screen.intent, null, new FacebookOperationCanceledException()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LoginClient.Request request(IntentForResult screen) {
        // Reads back the login request the SDK packed into the intent.
        return screen.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
    }

    private void answer(IntentForResult screen, AccessToken granted) {
        // A null token means the user cancelled: RESULT_CANCELED with no data. Otherwise RESULT_OK
        // with a token result built from the screen's own request.
        shadowOf(activity).receiveResult(screen.intent, granted == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                granted == null ? null : new Intent().putExtra("com.facebook.LoginFragment:Result",
                        LoginClient.Result.createTokenResult(request(screen), granted)));
        // The callback runs only once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginWithoutATokenRunsTheLoginFlow() {
        facebook.login(new String[] {"public_profile", "email"});
        IntentForResult screen = loginScreen("public_profile", "email");
        // the SDK's own screen comes up, with its web login (there is no Facebook app here)
        ActivityController<FacebookActivity> controller = Robolectric.buildActivity(FacebookActivity.class, screen.intent);
        shadowOf(controller.get()).setCallingActivity(activity.getComponentName());
        // The SDK's activity shows its login fragment, with the web login dialog on top.
        assertTrue(controller.setup().get().getCurrentFragment() instanceof LoginFragment);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
        answer(screen, token("token-1", "public_profile", "email"));
        // Success sends the engine the new token with success_callback.
        assertArrayEquals(new Object[] {"token-1", "success_callback"}, Engine.last("onFacebookAuthorizeComplete").args);

        answer(screen, token("token-2", "public_profile")); // a result reaches the callback manager once
        assertEquals(1, Engine.calls("onFacebookAuthorizeComplete").size());
    }

    @Test
    public void constructionAppliesTheFlagBits() {
        new FacebookWrapper("app-1", 1 | 2 | 8);
        assertTrue(FacebookSdk.getAutoLogAppEventsEnabled());
        assertTrue(FacebookSdk.getAdvertiserIDCollectionEnabled());
        assertTrue(Utility.isDataProcessingRestricted());
        new FacebookWrapper("app-1", 4);
        assertFalse(FacebookSdk.getAutoLogAppEventsEnabled());
        assertFalse(FacebookSdk.getAdvertiserIDCollectionEnabled());
        assertFalse(Utility.isDataProcessingRestricted());
    }

    @Test
    public void aTokenTheGraphDoesNotConfirmIsLoggedOutAndLoggedInAgain() throws Exception {
        AccessToken.setCurrentAccessToken(token("stale-token", "public_profile"));
        facebook.login(new String[] {"public_profile"});
        // Polls for up to 5 seconds, in 500 steps of 10 ms, because the token check runs off the
        // test thread.
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(10);
        }
        // The token check went through the proxy, which answered 502.
        assertTrue(proxied.contains("CONNECT graph.facebook.com:443 HTTP/1.1"));
        // An unconfirmed token is logged out before login starts again.
        assertNull(AccessToken.getCurrentAccessToken());
        answer(loginScreen("public_profile"), null);
        // Cancelling the login reports an empty token with cancel_callback.
        assertArrayEquals(new Object[] {"", "cancel_callback"}, Engine.last("onFacebookAuthorizeComplete").args);
    }

    @Test
    public void aTokenWhoseDataAccessExpiredIsReauthorized() throws Exception {
        // From here the proxy acts as the Graph host, and the default TLS factory trusts its
        // certificate until the finally restores it.
        graph = graphIdentity();
        SSLSocketFactory systemTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(graph.getSocketFactory());
        try {
            // new Date(1) gives a data access expiry long past.
            AccessToken.setCurrentAccessToken(token("old-token", new Date(1), "public_profile"));
            facebook.login(new String[] {"public_profile"});
            for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
                Thread.sleep(10);
            }
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(systemTls);
        }
        // Index 1 is the request line inside the tunnel, after the CONNECT at index 0; the check
        // sends the old token.
        assertTrue(proxied.get(1).startsWith("GET /v16.0/me?access_token=old-token "));
        // the session stays for the SDK's reauthorization screen
        assertEquals("old-token", AccessToken.getCurrentAccessToken().getToken());
        // Called with no permissions, loginScreen checks only the request code.
        answer(loginScreen(), token("new-token", "public_profile"));
        assertArrayEquals(new Object[] {"new-token", "success_callback"}, Engine.last("onFacebookAuthorizeComplete").args);
    }

    @Test
    public void newPermissionsReportTheGrantedOnes() {
        AccessToken.setCurrentAccessToken(token("token-3", "public_profile"));
        // Request id 7 asks for user_friends.
        facebook.newPermissions(7, new String[] {"user_friends"}, true);
        answer(loginScreen("user_friends"), token("token-4", "public_profile", "user_friends"));
        facebook.newPermissions(8, new String[] {"publish_video"}, false);
        answer(loginScreen("publish_video"), null);
        // Both ids report the current token's permissions: the set granted with token-4, and the
        // same set after the cancel, since the token did not change.
        for (int id = 7; id <= 8; id++) {
            Engine.Call call = Engine.calls("onFacebookNewPermissionComplete").get(id - 7);
            assertEquals(id, call.arg(0));
            assertEquals(Set.of("public_profile", "user_friends"), Set.of((String[]) call.arg(1)));
        }
    }

    @Test
    public void requestsReportTheBodyOrAnError() throws Exception {
        // Local server: /me gets 200 and any other path 404, both with a JSON body split over two
        // lines.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"name\":\n\"player\"}".getBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/me") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The request goes straight to the server by URL, without the https proxy.
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            facebook.executeRequest(1, base + "/me");
            // The success body reaches the engine with its line break removed.
            assertArrayEquals(new Object[] {1, "{\"name\":\"player\"}"}, Engine.await("onFacebookRequestComplete", 5000).args);
            facebook.executeRequest(2, base + "/missing");
            // The second callback arrives asynchronously; waits up to 5 seconds for it.
            for (int i = 0; i < 500 && Engine.calls("onFacebookRequestComplete").size() < 2; i++) {
                Thread.sleep(10);
            }
            assertArrayEquals(new Object[] {2, "{"}, Engine.last("onFacebookRequestComplete").args);
        } finally {
            server.stop(0);
        }
        Bundle params = new Bundle();
        params.putString("link", "https://example.com/game");
        params.putString("message", "Join my guild");
        // with a session, the dialogs open the SDK's screen; without one, they report an error
        AccessToken.setCurrentAccessToken(token("token-5", "public_profile"));
        // With a session, the share dialog starts the SDK's activity under request code 64207; the
        // cancel reports the dialog's id with cancel_callback.
        facebook.publishStreamDialog(3, params);
        cancelDialogScreen(64207);
        assertArrayEquals(new Object[] {3, "cancel_callback"}, Engine.last("onFacebookRequestComplete").args);
        // App requests open the same activity under request code 64210.
        facebook.appRequests(4, params, new String[] {"friend-1"});
        cancelDialogScreen(64210);
        assertArrayEquals(new Object[] {4, "cancel_callback"}, Engine.last("onFacebookRequestComplete").args);
        AccessToken.setCurrentAccessToken(null);
        // Without a session, both dialogs report error_callback at once and start no screen.
        facebook.publishStreamDialog(3, params);
        assertArrayEquals(new Object[] {3, "error_callback"}, Engine.last("onFacebookRequestComplete").args);
        facebook.appRequests(4, params, new String[] {"friend-1"});
        assertArrayEquals(new Object[] {4, "error_callback"}, Engine.last("onFacebookRequestComplete").args);
    }
}
