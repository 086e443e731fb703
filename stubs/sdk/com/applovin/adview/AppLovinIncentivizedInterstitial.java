// Stand-in for the AppLovin SDK's AppLovinIncentivizedInterstitial (the SDK is not served by any
// registry): a rewarded video that is preloaded, then shown once.
//
// State: preload() posts to the main Looper and fails like AppLovinAdService.loadNextAd
// (-1 SDK not initialized, 204 no fill) or makes isAdReadyToDisplay() true and calls adReceived.
// show() of a ready ad consumes it, becomes the showing one, calls adDisplayed then
// videoPlaybackBegan; show() with no ready ad does nothing.
// Test hooks: getShowing(), then simulateClick() (adClicked) and simulateClose(percentViewed):
// videoPlaybackEnded, then userRewardVerified (percentViewed >= 100, empty response map) or
// validationRequestFailed(INCENTIVIZED_USER_CLOSED_VIDEO, -600), then adHidden. A fully watched
// video's reward is validated by the ad service for the settings' user identifier:
// userRewardVerified, userOverQuota or userRewardRejected (see AppLovinAdService).
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;
import java.util.Map;

public final class AppLovinIncentivizedInterstitial
{
    private static AppLovinIncentivizedInterstitial showing;

    private final AppLovinSdk sdk;
    private AppLovinAd readyAd;
    private AppLovinAd shownAd;
    private AppLovinAdRewardListener rewardListener;
    private AppLovinAdVideoPlaybackListener playbackListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk)
    {
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(Context context)
    {
        return new AppLovinIncentivizedInterstitial(AppLovinSdk.getInstance(context));
    }

    public void preload(final AppLovinAdLoadListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                int error = sdk.getAdService().loadError();
                if (error != 0)
                {
                    if (listener != null)
                        listener.failedToReceiveAd(error);
                    return;
                }
                readyAd = new AppLovinAd();
                if (listener != null)
                    listener.adReceived(readyAd);
            }
        });
    }

    public boolean isAdReadyToDisplay()
    {
        return readyAd != null;
    }

    public void show(Context context, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener)
    {
        if (readyAd == null)
            return;
        shownAd = readyAd;
        readyAd = null;
        this.rewardListener = rewardListener;
        this.playbackListener = playbackListener;
        this.displayListener = displayListener;
        this.clickListener = clickListener;
        showing = this;
        if (displayListener != null)
            displayListener.adDisplayed(shownAd);
        if (playbackListener != null)
            playbackListener.videoPlaybackBegan(shownAd);
    }

    /* ---- stand-in hooks for tests ---- */

    /** The rewarded video on screen, or null (also after AppLovinSdk.resetStandIn). */
    public static AppLovinIncentivizedInterstitial getShowing()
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
            clickListener.adClicked(shownAd);
    }

    /** The user closes the video after watching percentViewed percent of it. */
    public void simulateClose(double percentViewed)
    {
        checkShowing();
        showing = null;
        boolean fullyWatched = percentViewed >= 100;
        if (playbackListener != null)
            playbackListener.videoPlaybackEnded(shownAd, percentViewed, fullyWatched);
        if (rewardListener != null)
        {
            if (fullyWatched)
            {
                Map<String, String> response = Collections.<String, String>emptyMap();
                switch (sdk.getAdService().validateReward(sdk.getSettings().getUserIdentifier()))
                {
                    case REJECTED: rewardListener.userRewardRejected(shownAd, response); break;
                    case OVER_QUOTA: rewardListener.userOverQuota(shownAd, response); break;
                    default: rewardListener.userRewardVerified(shownAd, response);
                }
            }
            else
                rewardListener.validationRequestFailed(shownAd, AppLovinErrorCodes.INCENTIVIZED_USER_CLOSED_VIDEO);
        }
        if (displayListener != null)
            displayListener.adHidden(shownAd);
    }

    private void checkShowing()
    {
        if (showing != this)
            throw new IllegalStateException("This rewarded video is not showing");
    }
}
