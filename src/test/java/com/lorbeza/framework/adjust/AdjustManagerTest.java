/*
 * Tests how AdjustManager sets up the Adjust SDK and forwards its event and privacy calls, reading
 * back the config, parameters and tracked events that Adjust holds. The first init flag picks the
 * production environment over sandbox, and only sandbox gets verbose logging. The account and judi
 * values become session callback parameters. The GameActivity's pause and resume are expected to
 * reach the Adjust session.
 */
package com.lorbeza.framework.adjust;

import static org.junit.Assert.*;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(GameTestRunner.class)
public class AdjustManagerTest {
    private ActivityController<GameActivity> controller;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        // Clears what Adjust holds from earlier tests.
        Adjust.resetStandIn();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
    }

    @Test
    public void sandboxSessionFollowsTheActivityAndTracksEvents() {
        AdjustManager adjust = new AdjustManager();
        adjust.initAdjust(false, "sandbox-token", "acc-1", "judi-1");
        AdjustConfig config = Adjust.getConfig();
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, config.getEnvironment());
        assertEquals(LogLevel.VERBOSE, config.getLogLevel());
        assertEquals("sandbox-token", config.getAppToken());
        assertEquals(Map.of("accountId", "acc-1", "judi", "judi-1"), Adjust.getSessionCallbackParameters());
        assertNotNull(adjust.getId()); // the session opened by the first resume
        controller.pause();
        // Pausing and resuming the activity pauses and resumes the Adjust session.
        assertFalse(Adjust.isResumed());
        controller.resume();
        assertTrue(Adjust.isResumed());

        adjust.sendEvent("ev-plain");
        adjust.sendEvent("ev-revenue", 1.99, "EUR");
        adjust.sendTransaction("ev-buy", "gems_100", "purchase-token-1", 4.99, "USD");
        List<String> events = new ArrayList<>();
        for (AdjustEvent e : Adjust.getTrackedEvents()) {
            // Joins each event's fields with spaces, so unset revenue, currency, product and token
            // print as "null".
            events.add(String.join(" ", e.getEventToken(), String.valueOf(e.getRevenue()), e.getCurrency(),
                    e.getProductId(), e.getPurchaseToken()));
        }
        assertEquals(List.of("ev-plain null null null null", "ev-revenue 1.99 EUR null null",
                "ev-buy 4.99 USD gems_100 purchase-token-1"), events);
    }

    @Test
    public void productionWithoutVerboseLogThenPrivacyCalls() {
        AdjustManager adjust = new AdjustManager();
        adjust.initAdjust(true, "production-token", "acc-2", "judi-2");
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, Adjust.getConfig().getEnvironment());
        // Production sets no log level at all.
        assertNull(Adjust.getConfig().getLogLevel());

        adjust.disableThirdPartySharing();
        // Disabling third-party sharing leaves the id in place.
        assertTrue(Adjust.isThirdPartySharingDisabled());
        assertNotNull(adjust.getId());
        adjust.gdprForgetMe();
        // After forget-me, no id is reported.
        assertNull(adjust.getId());
    }
}
