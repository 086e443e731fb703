// Stand-in for the AppLovin SDK's AppLovinInterstitialAdDialog (the SDK is not served by any
// registry): shows the next interstitial the SDK's ad service has loaded.
//
// State: show() takes the oldest ad loaded by AppLovinAdService.loadNextAd; with none it does
// nothing. With one it becomes the showing dialog and calls adDisplayed, then videoPlaybackBegan.
// Test hooks for the user's actions: getShowing(), then simulateClick() (adClicked) and
// simulateClose(percentViewed) (videoPlaybackEnded with fullyWatched = percentViewed >= 100,
// then adHidden).
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAdDialog
{
    private static AppLovinInterstitialAdDialog showing;

    private final AppLovinSdk sdk;
    private AppLovinAdVideoPlaybackListener playbackListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAd ad;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk)
    {
        this.sdk = sdk;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener)
    {
        playbackListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener)
    {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener)
    {
        clickListener = listener;
    }

    public void show()
    {
        AppLovinAd next = sdk.getAdService().takePreloadedAd();
        if (next == null)
            return;
        ad = next;
        showing = this;
        if (displayListener != null)
            displayListener.adDisplayed(ad);
        if (playbackListener != null)
            playbackListener.videoPlaybackBegan(ad);
    }

    /* ---- stand-in hooks for tests ---- */

    /** The dialog whose ad is on screen, or null (also after AppLovinSdk.resetStandIn). */
    public static AppLovinInterstitialAdDialog getShowing()
    {
        if (showing != null && !showing.sdk.isInitialized())
            showing = null;
        return showing;
    }

    /** The user taps the ad. */
    public void simulateClick()
    {
        checkShowing();
        if (clickListener != null)
            clickListener.adClicked(ad);
    }

    /** The user closes the ad after watching percentViewed percent of its video. */
    public void simulateClose(double percentViewed)
    {
        checkShowing();
        showing = null;
        if (playbackListener != null)
            playbackListener.videoPlaybackEnded(ad, percentViewed, percentViewed >= 100);
        if (displayListener != null)
            displayListener.adHidden(ad);
    }

    private void checkShowing()
    {
        if (showing != this)
            throw new IllegalStateException("This interstitial is not showing");
    }
}
