/*
 * Drives TapjoyManager against the com.tapjoy classes on the test classpath, which record what
 * they are given and offer simulate* hooks, then checks both those records and the engine journal.
 * Connection and cache results are posted to the main looper, so tests call idleMainLooper before
 * reading them. Placements follow a fixed order: connect, cache, show, then dismiss, after which
 * the placement must be cached again before it can show.
 */
package com.lorbeza.framework.tapjoy;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import com.tapjoy.*;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(GameTestRunner.class)
public class TapjoyManagerTest {
    private ActivityController<GameActivity> controller;
    private TapjoyManager manager;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        Tapjoy.resetStandIn();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        manager = new TapjoyManager();
    }

    /**
     * The argument list of the last call to method; throws NullPointerException if there was none.
     */
    private static List<Object> args(String method) {
        return Arrays.asList(Engine.last(method).args);
    }

    private void connect() {
        // The second init while connected must not connect again; connectCacheAndShowPlacement
        // checks that onConnection arrives only once.
        manager.init(false);
        idleMainLooper();
        manager.init(false); // already connected: no second connect
        idleMainLooper();
    }

    @Test
    public void connectCacheAndShowPlacement() {
        connect();
        assertEquals("tapjoy-api-key-of-the-game", Tapjoy.getConnectKey());
        assertEquals(1, Engine.calls("onConnection").size());
        assertEquals(true, Engine.last("onConnection").arg(0));
        manager.cachePlacement("offers");
        idleMainLooper();
        assertEquals(Arrays.asList("offers", true), args("onPlacementCached"));
        manager.showPlacement("offers");
        assertNotNull(Engine.last("onPlacementWillShow"));
        TJPlacement shown = TJPlacement.getShowing();
        // Each callback on the showing placement reaches the engine with the placement name put
        // first.
        shown.simulateRewardRequest("gems", 5);
        shown.simulatePurchaseRequest("sku.pack");
        shown.simulateDismiss();
        assertEquals(Arrays.asList("offers", "gems", 5), args("onRewardRequest"));
        assertEquals(Arrays.asList("offers", "sku.pack"), args("onInAppPromotionClicked"));
        assertEquals(true, Engine.last("onPlacementClosed").arg(0));

        manager.setUserConsent(true);
        manager.subjectToGDPR(true);
        manager.belowConsentAge(false);
        manager.setUSPrivacy("1YNN");
        TJPrivacyPolicy p = Tapjoy.getPrivacyPolicy();
        // Joins the four privacy getters so that one assertion shows each value that was
        // forwarded.
        assertEquals("TRUE TRUE FALSE 1YNN", p.getUserConsent() + " " + p.getSubjectToGDPR() + " " + p.getBelowConsentAge() + " " + p.getUSPrivacy());
        manager.setUserId("player-7");
        manager.actionComplete("tutorial-done");
        assertEquals("player-7", Tapjoy.getUserID());
        assertEquals(Arrays.asList("tutorial-done"), Tapjoy.getCompletedActions());
        // Restarting the activity starts Tapjoy with it again, and stopping it clears the started
        // activity.
        controller.pause().stop().restart();
        assertSame(controller.get(), Tapjoy.getStartedActivity());
        controller.stop();
        assertNull(Tapjoy.getStartedActivity());
    }

    @Test
    public void placementErrors() {
        // Before connecting, caching reports false at once, without idling the looper, and the
        // show counts as one of the four placement errors.
        manager.cachePlacement("offers"); // not connected: nothing requested, nothing shows
        manager.showPlacement("offers");
        assertEquals(Arrays.asList("offers", false), args("onPlacementCached"));
        connect();
        TJPlacement.setContentAvailable("empty", false);
        manager.cachePlacement("empty");
        manager.cachePlacement(""); // request fails
        manager.cachePlacement("offers");
        idleMainLooper();
        StringBuilder cached = new StringBuilder();
        for (Engine.Call c : Engine.calls("onPlacementCached")) cached.append(c.arg(0)).append(':').append(c.arg(1)).append(' ');
        // Trace: offers:false comes from the unconnected attempt; empty fails because it has no
        // content and the empty name fails its request; only offers caches.
        assertEquals("offers:false empty:false :false offers:true ", cached.toString());
        manager.showPlacement("empty");
        manager.showPlacement("never-cached");
        manager.showPlacement("offers");
        // A dismiss is needed before trying again, and showing used up the cache.
        TJPlacement.getShowing().simulateDismiss();
        manager.showPlacement("offers"); // shown once: must be cached again
        // Errors: the unconnected show, empty, never-cached, and offers shown a second time.
        assertEquals(4, Engine.calls("onPlacementError").size());
        assertEquals(1, Engine.calls("onPlacementWillShow").size());
    }
}
