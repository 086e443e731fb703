// Stand-in for the Audience Network SDK's RewardedVideoAd (the SDK is not served by any registry).
// State: loadAd() posts to the main Looper: onError (not initialized / empty placement id) or
// isAdLoaded() true and onAdLoaded. show() of a loaded ad consumes it, makes it the showing one and
// calls onLoggingImpression; show() of an unloaded ad reports onError (SHOW_BEFORE_LOAD_ERROR_CODE).
// After destroy() nothing more is reported.
// Test hooks: getShowing(), then simulateClick() (onAdClicked), simulateComplete()
// (onRewardedVideoCompleted, then onRewardServerSuccess when the load was given RewardData with a
// non-empty user id and currency, else onRewardServerFailed) and simulateClose()
// (onRewardedVideoClosed).
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad
{
    public static final class LoadConfigBuilder
    {
        private S2SRewardedVideoAdListener listener;
        private RewardData rewardData;

        private LoadConfigBuilder() {}

        public LoadConfigBuilder withAdListener(S2SRewardedVideoAdListener listener)
        {
            this.listener = listener;
            return this;
        }

        public LoadConfigBuilder withRewardData(RewardData rewardData)
        {
            this.rewardData = rewardData;
            return this;
        }

        public LoadConfig build()
        {
            return new LoadConfig(listener, rewardData);
        }
    }

    public static final class LoadConfig
    {
        private final S2SRewardedVideoAdListener listener;
        private final RewardData rewardData;

        private LoadConfig(S2SRewardedVideoAdListener listener, RewardData rewardData)
        {
            this.listener = listener;
            this.rewardData = rewardData;
        }
    }

    private static RewardedVideoAd showing;

    private final String placementId;
    private S2SRewardedVideoAdListener listener;
    private RewardData rewardData;
    private boolean loaded;
    private boolean destroyed;
    private boolean completed;

    public RewardedVideoAd(Context context, String placementId)
    {
        this.placementId = placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig()
    {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config)
    {
        listener = config.listener;
        rewardData = config.rewardData;
        AudienceNetworkAds.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (destroyed)
                    return;
                AdError error = AudienceNetworkAds.loadError(placementId);
                loaded = error == null;
                if (listener == null)
                    return;
                if (error != null)
                    listener.onError(RewardedVideoAd.this, error);
                else
                    listener.onAdLoaded(RewardedVideoAd.this);
            }
        });
    }

    public boolean show()
    {
        if (destroyed)
            return false;
        if (!loaded)
        {
            if (listener != null)
                listener.onError(this, new AdError(AdError.SHOW_BEFORE_LOAD_ERROR_CODE, "Rewarded video is not loaded"));
            return false;
        }
        loaded = false;
        completed = false;
        showing = this;
        if (listener != null)
            listener.onLoggingImpression(this);
        return true;
    }

    public boolean isAdLoaded()
    {
        return loaded && !destroyed;
    }

    @Override
    public String getPlacementId()
    {
        return placementId;
    }

    @Override
    public boolean isAdInvalidated()
    {
        return destroyed;
    }

    @Override
    public void destroy()
    {
        destroyed = true;
        loaded = false;
        if (showing == this)
            showing = null;
    }

    /* ---- stand-in hooks for tests ---- */

    /** The rewarded video on screen, or null. */
    public static RewardedVideoAd getShowing()
    {
        return showing;
    }

    /** The user taps the shown video. */
    public void simulateClick()
    {
        checkShowing();
        if (listener != null)
            listener.onAdClicked(this);
    }

    /** The shown video plays to its end; the reward is then validated with the load's RewardData. */
    public void simulateComplete()
    {
        checkShowing();
        if (completed)
            return;
        completed = true;
        if (listener == null)
            return;
        listener.onRewardedVideoCompleted();
        boolean valid = rewardData != null
                && rewardData.getUserID() != null && !rewardData.getUserID().isEmpty()
                && rewardData.getCurrency() != null && !rewardData.getCurrency().isEmpty();
        if (valid)
            listener.onRewardServerSuccess();
        else
            listener.onRewardServerFailed();
    }

    /** The user closes the shown video. */
    public void simulateClose()
    {
        checkShowing();
        showing = null;
        if (listener != null)
            listener.onRewardedVideoClosed();
    }

    private void checkShowing()
    {
        if (showing != this)
            throw new IllegalStateException("Rewarded video " + placementId + " is not showing");
    }

    static void clear()
    {
        showing = null;
    }
}
