// Stand-in for the Audience Network SDK's RewardedVideoAd (the SDK is not served by any registry).
// State: loadAd() posts to the main Looper: onError (not initialized / empty placement id) or
// isAdLoaded() true and onAdLoaded. show() of a loaded ad consumes it, makes it the showing one and
// calls onLoggingImpression; show() of an unloaded ad reports onError. After destroy() nothing more
// is reported (rules: AdState).
// Test hooks: getShowing(), then simulateComplete() (onRewardedVideoCompleted, then
// onRewardServerSuccess when the load was given RewardData with a non-empty user id and currency,
// else onRewardServerFailed) and simulateClose() (onRewardedVideoClosed).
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

    private final AdState<S2SRewardedVideoAdListener> state;
    private RewardData rewardData;
    private boolean completed;

    public RewardedVideoAd(Context context, String placementId)
    {
        state = new AdState<>(this, "Rewarded video", placementId);
    }

    public LoadConfigBuilder buildLoadAdConfig()
    {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config)
    {
        rewardData = config.rewardData;
        state.load(config.listener);
    }

    public boolean show()
    {
        if (!state.show())
            return false;
        completed = false;
        showing = this;
        if (state.listener != null)
            state.listener.onLoggingImpression(this);
        return true;
    }

    public boolean isAdLoaded()
    {
        return state.isLoaded();
    }

    /** True once destroy() was called: the ad reports nothing more. */
    public boolean isAdInvalidated()
    {
        return state.destroyed;
    }

    public void destroy()
    {
        state.destroy();
        if (showing == this)
            showing = null;
    }

    /* ---- stand-in hooks for tests ---- */

    /** The rewarded video on screen, or null. */
    public static RewardedVideoAd getShowing()
    {
        return showing;
    }

    /** The shown video plays to its end; the reward is then validated with the load's RewardData. */
    public void simulateComplete()
    {
        state.checkShowing(showing);
        if (completed)
            return;
        completed = true;
        if (state.listener == null)
            return;
        state.listener.onRewardedVideoCompleted();
        boolean valid = rewardData != null
                && rewardData.getUserID() != null && !rewardData.getUserID().isEmpty()
                && rewardData.getCurrency() != null && !rewardData.getCurrency().isEmpty();
        if (valid)
            state.listener.onRewardServerSuccess();
        else
            state.listener.onRewardServerFailed();
    }

    /** The user closes the shown video. */
    public void simulateClose()
    {
        state.checkShowing(showing);
        showing = null;
        if (state.listener != null)
            state.listener.onRewardedVideoClosed();
    }

    static void clear()
    {
        showing = null;
    }
}
