/*
 * Drives FacebookAdsManager and FacebookAdsAdapter inside a started GameActivity. It checks three
 * things: the settings that reach Audience Network's AdSettings, the ad views added to the game's
 * layout, and the codes the manager reports through the engine's "callback" method. Ad requests
 * are handled on the main looper, so each test idles it before looking at views or callbacks.
 * Setup clears the engine's recorded calls so that each test's string of callbacks starts empty.
 */
package com.lorbeza.framework.facebookads;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.facebook.ads.*;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(GameTestRunner.class)
public class FacebookAdsManagerTest {
    private ActivityController<GameActivity> controller;
    private ViewGroup layout;
    private FacebookAdsManager manager;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        AudienceNetworkAds.resetStandIn();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        // The layout is the first child of the activity's content view; banner containers are
        // appended to it, so the newest one is always its last child.
        layout = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        manager = new FacebookAdsManager();
    }

    private static String callbacks() {
        StringBuilder b = new StringBuilder();
        // Each recorded "callback" call becomes "code:message", joined by spaces; a call with an
        // empty message reads as "0:", and the trailing space is trimmed away.
        for (Engine.Call c : Engine.calls("callback")) b.append(c.arg(0)).append(':').append(c.arg(1)).append(' ');
        return b.toString().trim();
    }

    private RelativeLayout banner(String placement) {
        manager.prepareBanner(placement);
        // prepareBanner adds its container through the main looper, so the view exists only after
        // idling.
        idleMainLooper();
        return (RelativeLayout) layout.getChildAt(layout.getChildCount() - 1);
    }

    @Test
    public void settingsReachAudienceNetwork() {
        FacebookAdsAdapter adapter = new FacebookAdsAdapter();
        adapter.addTestDevice("device-a");
        // The empty id is dropped, which is why only "device-a" is listed below.
        adapter.addTestDevice("");
        adapter.setUnderAge(true);
        adapter.setLimitedDataUse(true);
        assertTrue(AdSettings.isMixedAudience());
        assertArrayEquals(new String[] {"LDU"}, AdSettings.getDataProcessingOptions());
        assertArrayEquals(new Object[] {"device-a"}, AdSettings.getTestDevices().toArray());
        // configure rewrites the data processing options from its flags, replacing what
        // setLimitedDataUse set above.
        manager.configure(false, 4, ""); // bit 8 unset: no limited data use
        assertEquals(0, AdSettings.getDataProcessingOptions().length);
    }

    @Test
    public void bannerLoadsHiddenAlignedThenShowsAndHides() {
        manager.configure(true, 0, "");
        // With configure's first flag true the ad view is aligned to the parent's bottom; with
        // false, as checked at the end, it is aligned to its top.
        RelativeLayout container = banner("banner");
        int[] rules = ((RelativeLayout.LayoutParams) container.getChildAt(0).getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // The container stays hidden after the load; only showBanner makes it visible.
        assertEquals(View.GONE, container.getVisibility());
        // The load reports a single callback with code 0 and no message.
        assertEquals("0:", callbacks());
        manager.showBanner();
        assertEquals(View.VISIBLE, container.getVisibility());
        manager.hideBanner();
        assertEquals(View.GONE, container.getVisibility());
        manager.configure(false, 0, "");
        rules = ((RelativeLayout.LayoutParams) banner("top").getChildAt(0).getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
    }

    @Test
    public void interstitialNativeAndRewardedAds() {
        manager.prepareInterstitial("inter");
        idleMainLooper();
        manager.showInterstitial();
        InterstitialAd.getShowing().simulateClick();
        InterstitialAd.getShowing().simulateDismiss();
        NativeAd.setServedContent("native", NativeAd.AdCreativeType.VIDEO, "Title", "Link", "Shop", null, "Install", "Body");
        manager.loadNativeAd("native");
        idleMainLooper();
        // The VIDEO creative type reaches the engine as 2, followed by the text fields in order;
        // the null fourth field arrives as an empty string.
        assertEquals(Arrays.asList(2, "Title", "Link", "Shop", "", "Install", "Body"), Arrays.asList(Engine.last("nativeAdLoaded").args));
        manager.showNativeAd();
        manager.clickNativeAd();
        // with reward data the server validates the reward; without, it does not
        for (String user : new String[] {"user-1", ""}) {
            manager.loadRewardedVideo("rewarded", user, "gold");
            idleMainLooper();
            // Each round loads and shows a fresh rewarded ad and reads the newest rewardValidation
            // call, so each round checks only its own flag.
            manager.showRewardedVideo();
            RewardedVideoAd.getShowing().simulateComplete();
            RewardedVideoAd.getShowing().simulateClose();
            assertEquals(!user.isEmpty(), Engine.last("rewardValidation").arg(0));
        }
        // interstitial loaded, displayed, clicked, dismissed; native clicked; rewarded loaded, completed, closed
        assertEquals("2: 3: 5: 4: 5: 7: 9: 8: 7: 9: 8:", callbacks());
    }

    @Test
    public void errorsPerAdAndDestroy() {
        manager.configure(false, 0, "");
        // Empty placement ids fail for every ad type; the banner, interstitial and rewarded
        // failures go through "callback", while the native failure is reported only through
        // nativeAdError.
        banner("");
        manager.prepareInterstitial("");
        manager.loadNativeAd("");
        manager.loadRewardedVideo("", "user", "gold");
        idleMainLooper();
        // Showing a rewarded ad whose load failed shows nothing.
        manager.showRewardedVideo();
        assertEquals("1:Invalid placement id 6:Invalid placement id 10:Invalid placement id", callbacks());
        assertEquals("Invalid placement id", Engine.last("nativeAdError").arg(0));
        assertNull(RewardedVideoAd.getShowing());

        RelativeLayout container = banner("banner"); // replaces the failed one
        AdView adView = (AdView) container.getChildAt(0);
        // The new container holds only the new AdView.
        assertEquals(1, container.getChildCount());
        // Destroying the activity invalidates the banner's AdView and removes its container from
        // the layout.
        controller.pause().stop().destroy();
        assertTrue(adView.isAdInvalidated());
        assertEquals(-1, layout.indexOfChild(container));
    }
}
