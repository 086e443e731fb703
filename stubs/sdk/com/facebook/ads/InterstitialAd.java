// Stand-in for the Audience Network SDK's InterstitialAd (the SDK is not served by any registry).
// State: loadAd() posts to the main Looper: onError (not initialized / empty placement id) or
// onAdLoaded. show() of a loaded ad consumes it, makes it the showing one and calls
// onInterstitialDisplayed then onLoggingImpression; show() of an unloaded ad reports onError.
// After destroy() nothing more is reported (rules: AdState).
// Test hooks: getShowing(), then simulateClick() (onAdClicked) and simulateDismiss()
// (onInterstitialDismissed).
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad
{
    public static final class LoadConfigBuilder
    {
        private InterstitialAdListener listener;

        private LoadConfigBuilder() {}

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener)
        {
            this.listener = listener;
            return this;
        }

        public LoadConfig build()
        {
            return new LoadConfig(listener);
        }
    }

    public static final class LoadConfig
    {
        private final InterstitialAdListener listener;

        private LoadConfig(InterstitialAdListener listener)
        {
            this.listener = listener;
        }
    }

    private static InterstitialAd showing;

    private final AdState<InterstitialAdListener> state;

    public InterstitialAd(Context context, String placementId)
    {
        state = new AdState<>(this, "Interstitial", placementId);
    }

    public LoadConfigBuilder buildLoadAdConfig()
    {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config)
    {
        state.load(config.listener);
    }

    public boolean show()
    {
        if (!state.show())
            return false;
        showing = this;
        if (state.listener != null)
        {
            state.listener.onInterstitialDisplayed(this);
            state.listener.onLoggingImpression(this);
        }
        return true;
    }

    public void destroy()
    {
        state.destroy();
        if (showing == this)
            showing = null;
    }

    /* ---- stand-in hooks for tests ---- */

    /** The interstitial on screen, or null. */
    public static InterstitialAd getShowing()
    {
        return showing;
    }

    /** The user taps the shown interstitial. */
    public void simulateClick()
    {
        state.checkShowing(showing);
        state.click();
    }

    /** The user closes the shown interstitial. */
    public void simulateDismiss()
    {
        state.checkShowing(showing);
        showing = null;
        if (state.listener != null)
            state.listener.onInterstitialDismissed(this);
    }

    static void clear()
    {
        showing = null;
    }
}
