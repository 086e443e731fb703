/*
 * Drives IronSourceManager over the ironSource mediation SDK and Ad Quality, then calls each
 * listener class directly to check how SDK callbacks become engine calls. Without a usable app key
 * every ad fails. The first test therefore checks the settings in the SDK log, the error
 * callbacks, banner placement and banner removal. The second test feeds fixed impression data to
 * show the arguments each callback carries. Callbacks from the SDK arrive later, so the first test
 * waits for them with Engine.await.
 */
package com.lorbeza.framework.ironsource;

import static org.junit.Assert.*;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.model.Placement;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Over the real mediation SDK and Ad Quality, with no network. */
@RunWith(GameTestRunner.class)
public class IronSourceManagerTest {
    private ActivityController<GameActivity> controller;
    private IronSourceManager manager;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        manager = new IronSourceManager();
    }

    private static String joined(String method) {
        StringBuilder b = new StringBuilder();
        for (Engine.Call c : Engine.calls(method)) {
            // Each call's arguments are joined with ":" and calls are separated by a space; for
            // example, calls (1, "unityads") and (2, "unityads") give "1:unityads 2:unityads".
            for (int i = 0; i < c.args.length; i++) b.append(i == 0 ? " " : ":").append(c.arg(i));
        }
        return b.toString().trim();
    }

    @Test
    public void initAndAdCallsOverTheSdk() throws Exception {
        // These settings are given before init; the log check below expects them in this order,
        // ahead of the init line.
        manager.configure(true, false, false);
        manager.setGDPRConsent(true);
        manager.setCCPAOptedOut(true);
        manager.setMetaData("is_child_directed", false);
        manager.init("player-1");
        // The SDK refuses the manifest's placeholder key: no ads, and Ad Quality fails to start.
        assertEquals("", Engine.await("onRewardedVideoStatusCallback", 5000).arg(1));
        assertEquals(2, Engine.await("onAdQualityErrorCallback", 10000).arg(0));
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) log.append(item.msg).append('\n');
        // The regex needs consent, do_not_sell, is_child_directed and the init line to appear in
        // this order anywhere in the log.
        assertTrue(log.toString().matches("(?s).*consent = true.*do_not_sell, value = true.*is_child_directed, value = false"
                + ".*init\\(appKey:ironsource-app-key-of-the-game\\).*"));
        // With no fill, the rewarded show ends in an error callback carrying 508.
        manager.showRewardedVideo("level-end", "dyn-1");
        manager.loadInterstitial();
        manager.showInterstitial("pause");
        assertEquals(508, Engine.await("onRewardedVideoErrorCallback", 5000).arg(1));
        Engine.await("onInterstitialErrorCallback", 5000);
        // Two interstitial errors are expected, and both carry 508.
        assertTrue(joined("onInterstitialErrorCallback").matches("4:.*:508: 5:.*:508:"));

        ViewGroup layout = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        manager.loadBanner("home", true, 0);
        // loadBanner appends a FrameLayout container to the game's layout; with the second
        // argument true, the banner sits at the container's bottom.
        FrameLayout container = (FrameLayout) layout.getChildAt(layout.getChildCount() - 1);
        IronSourceBannerLayout banner = (IronSourceBannerLayout) container.getChildAt(0);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // The container stays hidden until showBanner.
        assertEquals(View.GONE, container.getVisibility());
        Engine.await("onBannerErrorCallback", 5000);
        assertTrue(joined("onBannerErrorCallback").matches("4:.*:600"));
        // After the failed load, a successful one is simulated through the banner's own listener,
        // carrying "unityads" as its network.
        banner.getLevelPlayBannerListener().onAdLoaded(new AdInfo(new ImpressionData(new JSONObject().put("adNetwork", "unityads"))));
        manager.showBanner();
        assertEquals(View.VISIBLE, container.getVisibility());
        manager.hideBanner();
        assertEquals(View.GONE, container.getVisibility());
        // destroyBanner removes the container from the layout.
        manager.destroyBanner();
        assertEquals(-1, layout.indexOfChild(container));
        manager.showBanner();
        // The status entries carry the network from the simulated load, except the last one, which
        // carries none.
        assertEquals("1:unityads 2:unityads 3:unityads 5:", joined("onBannerStatusCallback"));
        // A second banner, loaded with an empty placement, is also removed when the activity is
        // destroyed.
        manager.loadBanner("", false, 3);
        container = (FrameLayout) layout.getChildAt(layout.getChildCount() - 1);
        controller.pause().stop().destroy();
        assertEquals(-1, layout.indexOfChild(container));
    }

    @Test
    public void listenersTurnSdkCallbacksIntoEngineCalls() throws Exception {
        ImpressionData impression = new ImpressionData(new JSONObject().put("adUnit", "rewarded_video")
                .put("adNetwork", "unityads").put("instanceName", "Bidding").put("instanceId", "7")
                .put("country", "FR").put("placement", "level-end").put("precision", "BID").put("revenue", 0.5));
        AdInfo info = new AdInfo(impression);
        IronSourceRewardedVideoListener rewarded = new IronSourceRewardedVideoListener();
        rewarded.onAdAvailable(info);
        rewarded.onAdOpened(info);
        rewarded.onAdClosed(info);
        // A reward reports the placement's reward name and amount; with a null placement, the name
        // is empty and the amount is 0.
        rewarded.onAdRewarded(new Placement(1, "level-end", false, "coins", 25, null), info);
        rewarded.onAdRewarded(null, info);
        assertEquals("1:unityads 2:unityads 3:unityads", joined("onRewardedVideoStatusCallback"));
        assertEquals("coins:25:unityads :0:unityads", joined("onRewardedVideoRewardCallback"));
        IronSourceInterstitialListener interstitial = new IronSourceInterstitialListener();
        interstitial.onAdReady(info);
        interstitial.onAdOpened(info);
        interstitial.onAdClosed(info);
        assertEquals("1:unityads 2:unityads 3:unityads", joined("onInterstitialStatusCallback"));
        IronSourceBannerListener banner = new IronSourceBannerListener();
        // The banner listener reports the screen being presented and dismissed with the ad's
        // network.
        banner.onAdScreenPresented(info);
        banner.onAdScreenDismissed(info);
        assertEquals("2:unityads 3:unityads", joined("onBannerStatusCallback"));

        // The impression listener copies each field of the SDK's impression data into an
        // IronSourceImpressionData, passed as the callback's first argument.
        new IronSourceImpressionDataListener().onImpressionSuccess(impression);
        IronSourceImpressionData d = (IronSourceImpressionData) Engine.last("onImpressionSuccessCallback").arg(0);
        assertEquals("rewarded_video unityads Bidding 7 FR level-end BID 0.5", String.join(" ", d.m_adUnit, d.m_adNetwork,
                d.m_instanceName, d.m_instanceId, d.m_country, d.m_placement, d.m_precision, "" + d.m_revenue));
        IronSourceAdQualityListener quality = new IronSourceAdQualityListener();
        quality.adQualitySdkInitSuccess();
        // A failure reports 2, then the message, then the error's numeric value; a success reports
        // only 1.
        quality.adQualitySdkInitFailed(ISAdQualityInitError.NO_NETWORK_CONNECTION, "offline");
        assertEquals("1", joined("onAdQualityStatusCallback"));
        assertEquals("2:offline:" + ISAdQualityInitError.NO_NETWORK_CONNECTION.getValue(), joined("onAdQualityErrorCallback"));
    }
}
