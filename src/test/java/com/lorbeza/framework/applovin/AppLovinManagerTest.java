/*
 * Tests AppLovinManager's interstitial and rewarded video flow, reading the state codes it reports
 * to the engine as onInterstitialStateChanged and onRewardedVideoStatusChanged. Loads finish on
 * the main looper, so each cache is followed by idleMainLooper before the ad is shown. The showing
 * ad is then clicked and closed with a played percentage. states formats each recorded call as
 * "state/extra" for one compact comparison.
 */
package com.lorbeza.framework.applovin;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.*;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(GameTestRunner.class)
public class AppLovinManagerTest {
    private GameActivity activity;
    private AppLovinManager manager;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        AppLovinSdk.resetStandIn();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        manager = new AppLovinManager();
    }

    /**
     * Builds "arg0/arg1" for each call in order, space separated, for example "0/0 3/0".
     */
    private static String states(String method) {
        StringBuilder b = new StringBuilder();
        for (Engine.Call c : Engine.calls(method)) b.append(c.arg(0)).append('/').append(c.arg(1)).append(' ');
        return b.toString().trim();
    }

    /**
     * Caches, shows for the user, clicks and then closes the current rewarded video at the given
     * percent watched.
     */
    private void watch(long user, double percent) {
        manager.cacheRewardedVideo();
        idleMainLooper();
        manager.showRewardedVideo(user);
        AppLovinIncentivizedInterstitial video = AppLovinIncentivizedInterstitial.getShowing();
        video.simulateClick();
        video.simulateClose(percent);
    }

    @Test
    public void privacyInitAndRewardedVideo() {
        // The adapter's privacy setters end up in AppLovinPrivacySettings.
        AppLovinAdapter adapter = new AppLovinAdapter();
        adapter.setUnderAge(true);
        adapter.setUserConsent(true);
        adapter.setDoNotSell(true);
        assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser(activity) && AppLovinPrivacySettings.hasUserConsent(activity)
                && AppLovinPrivacySettings.isDoNotSell(activity));
        manager.init();
        idleMainLooper();
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        // init starts the SDK with the game's key.
        assertEquals("applovin-sdk-key-of-the-game", sdk.getInitializationConfiguration().getSdkKey());
        watch(42, 100);
        // The user passed to showRewardedVideo becomes the SDK's user identifier, as a string.
        assertEquals("42", sdk.getSettings().getUserIdentifier());
        // preloaded, showing, clicked, rewarded, dismissed
        assertEquals("0/0 3/0 5/0 6/0 4/0", states("onRewardedVideoStatusChanged"));
    }

    @Test
    public void interstitialStates() {
        manager.init();
        idleMainLooper();
        // Two interstitial runs, closed at half and then at full playback; their six codes differ
        // only in the fifth.
        for (double percent : new double[] {50, 100}) {
            manager.cacheInterstitial();
            idleMainLooper();
            manager.showInterstitial();
            AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAdDialog.getShowing();
            dialog.simulateClick();
            dialog.simulateClose(percent);
        }
        // This show asks after the second run's ad was already shown, so it reports the last code.
        manager.showInterstitial(); // its ad was shown: nothing is cached
        // preloaded, shown, began, clicked, partial (then full) playback, hidden; not available
        assertEquals("0/0 3/0 6/0 5/0 7/0 4/0 0/0 3/0 6/0 5/0 8/0 4/0 2/0", states("onInterstitialStateChanged"));
    }

    @Test
    public void unavailableAdsErrorsAndRewardVerdicts() {
        // Before the SDK is initialized nothing is available, and a load fails with -1.
        manager.cacheRewardedVideo();
        manager.showRewardedVideo(1);
        manager.showInterstitial();
        manager.cacheInterstitial();
        idleMainLooper();
        // The show reports at once; the failed cache reports only after the looper is idled.
        // Nothing is logged for rewarded video on the interstitial channel.
        assertEquals("2/0 1/4", states("onInterstitialStateChanged"));
        manager.init();
        idleMainLooper();
        AppLovinAdService service = AppLovinSdk.getInstance(activity).getAdService();
        // With no fill, this cache fails; fill is restored before the watches below.
        service.setNoFill(true);
        manager.cacheRewardedVideo();
        idleMainLooper();
        service.setNoFill(false);
        watch(7, 50); // closed early: validation failed, user closed video (-600)
        // Each of the three watches reports five states, and only the fourth differs, carrying
        // that run's reward verdict.
        service.setRewardQuota(0);
        watch(7, 100);
        service.rejectRewardsOf("8");
        watch(8, 100);
        assertEquals("2/0 2/0 1/1 0/0 3/0 5/0 9/13 4/0 0/0 3/0 5/0 7/0 4/0 0/0 3/0 5/0 8/0 4/0",
                states("onRewardedVideoStatusChanged"));
    }
}
