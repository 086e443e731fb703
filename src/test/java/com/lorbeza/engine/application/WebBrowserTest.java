/*
 * Tests the in-game web browser under Robolectric. setUp builds a GameActivity and opens a
 * WebBrowser whose WebView sits in the activity's root layout. Calls made on the test thread act
 * at once. Calls made from another thread are posted and take effect only after the main looper is
 * idled. The tests check placement, navigation, how the page's client handles links, mailto and
 * SSL errors, the file chooser, and reattaching the same view to a new activity, reading back the
 * callbacks the browser sent to Engine.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.*;
import android.widget.FrameLayout;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(GameTestRunner.class)
public class WebBrowserTest {
    private ActivityController<GameActivity> controller;
    private WebBrowser browser;
    private WebView web;
    private static final String SITE = "https://lorbeza.test/";

    @Before
    public void setUp() throws Exception {
        // Clears recorded engine calls, so Engine.last and Engine.calls see only this test's
        // callbacks.
        Engine.reset();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        browser = new WebBrowser();
        // Opened on the test thread, which Robolectric treats as the main thread, so the view is
        // added at once with margins 10 and 20 and a size of 300 by 200.
        browser.open(10, 20, 300, 200, false, true);
        // The browser's WebView follows one earlier child of the root layout, so it is child 1.
        web = (WebView) layout(controller.get()).getChildAt(1);
    }

    private static FrameLayout layout(Activity activity) {
        // Walks from the content frame to its first child, the FrameLayout the browser adds its
        // view to.
        return (FrameLayout) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void assertPlacement(int x, int y, int width, int height) {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) web.getLayoutParams();
        // Compares one "x,y wxh" string, for example "10,20 300x200", so a failure shows all four
        // values together.
        assertEquals(x + "," + y + " " + width + "x" + height, p.leftMargin + "," + p.topMargin + " " + p.width + "x" + p.height);
    }

    private static void fromGameThread(Runnable r) throws InterruptedException {
        // A fresh thread plays the engine's thread, so the browser must post its work rather than
        // touch the view directly.
        Thread t = new Thread(r);
        t.start();
        // Waits at most 5 seconds; anything the thread posted stays queued until the main looper
        // is idled.
        t.join(5000);
    }

    private static WebResourceRequest tap(String url) {
        // Builds a main-frame GET request with a user gesture and no headers, shaped like a tapped
        // link.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void openNavigateAndCloseOverTheGame() throws Exception {
        // open is called on the UI thread; the rest comes from the engine's thread and is posted.
        assertPlacement(10, 20, 300, 200);
        // A second open while already open adds no second view: the layout still has two children.
        browser.open(0, 0, 50, 50, false, true);
        assertEquals(2, layout(controller.get()).getChildCount());

        browser.navigate(SITE + "news");
        // Gives the view history, so the posted goBack has somewhere to go.
        shadowOf(web).setCanGoBack(true);
        fromGameThread(() -> {
            browser.navigate(SITE + "scores");
            browser.refresh();
            browser.goBack();
            browser.setPlacement(5, 6, 70, 80);
        });
        // None of the posted calls has run yet, so the last load is still the one made directly on
        // the UI thread.
        assertEquals(SITE + "news", shadowOf(web).getLastLoadedUrl());
        // Runs the four posted calls in order: navigate, reload, goBack and then placement.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SITE + "scores", shadowOf(web).getLastLoadedUrl());
        assertEquals(SITE + "scores", browser.getUrl());
        // The first argument of the latest onNavigate call is the URL reported to the engine.
        assertEquals(SITE + "scores", Engine.last("onNavigate").arg(0));
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertPlacement(5, 6, 70, 80);

        // Closing from the engine thread is also posted; only after idling is the view detached,
        // the browser closed and onClose sent.
        fromGameThread(browser::close);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(web.getParent());
        assertFalse(browser.isOpen());
        assertNotNull(Engine.last("onClose"));
    }

    @Test
    public void opensFromTheGameThread() throws Exception {
        WebBrowser other = new WebBrowser();
        // Open called off the UI thread is posted too, so the browser is not open until the looper
        // is idled.
        fromGameThread(() -> other.open(1, 2, 30, 40, true, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isOpen());
        // This second browser's view comes after the first browser's view, as child 2.
        web = (WebView) layout(controller.get()).getChildAt(2);
        assertPlacement(1, 2, 30, 40);
        // Navigating on the test thread loads at once, with no idling needed.
        other.navigate(SITE);
        assertEquals(SITE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linkMailtoAndSslErrorFromThePage() {
        // The client the browser installed on its WebView, called here the way the page would call
        // it.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the browser takes the link itself: it loads the URL, stores it as
        // current and tells the engine.
        assertTrue(client.shouldOverrideUrlLoading(web, tap(SITE + "next")));
        assertEquals(SITE + "next", browser.getUrl());
        assertEquals(SITE + "next", shadowOf(web).getLastLoadedUrl());
        assertEquals(SITE + "next", Engine.last("onNavigate").arg(0));

        // A mailto link is also taken over, but it starts an e-mail chooser instead of loading.
        assertTrue(client.shouldOverrideUrlLoading(web, tap("mailto:support@lorbeza.test")));
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send e-mail", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@lorbeza.test", mail.getDataString());
        // Only the earlier web link reached onNavigate; the mailto link did not.
        assertEquals(1, Engine.calls("onNavigate").size());

        boolean[] cancelled = { false };
        // The handler records only cancel, so the assertion shows the browser refused the page
        // instead of proceeding.
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://bad.test/"));
        assertTrue(cancelled[0]);
        // Besides cancelling, the browser reports the SSL failure to the engine through
        // onNavigateError.
        assertEquals(1, Engine.last("onNavigateError").arg(0));
    }

    @Test
    public void fileChooserResultReachesThePage() {
        List<Uri[]> first = new ArrayList<>();
        List<Uri[]> second = new ArrayList<>();
        // A second chooser request replaces the first, and the first callback is answered with
        // null so the page is not left waiting.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, first::add, null));
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, second::add, null);
        assertNull(first.get(0));

        ShadowActivity activity = shadowOf(controller.get());
        // Discards the activity started for the replaced request; the second one is the one
        // answered.
        activity.getNextStartedActivityForResult();
        Intent request = activity.getNextStartedActivityForResult().intent;
        activity.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/1")));
        // An OK result carrying a data URI reaches the second callback as a one-element array.
        assertEquals(Uri.parse("content://photos/1"), second.get(0)[0]);
    }

    @Test
    public void showsAgainAfterTheActivityIsDestroyedAndResumed() {
        // Destroying the activity detaches the WebView, but the browser keeps it.
        controller.pause().stop().destroy();
        assertNull(web.getParent());
        // Setting up a new activity reattaches the same WebView to the new layout, with the
        // placement it had before.
        GameActivity next = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertSame(layout(next), web.getParent());
        assertPlacement(10, 20, 300, 200);
    }
}
