// Stand-in for the Audience Network SDK's InterstitialAd (the SDK is not served by any registry).
// State: loadAd() posts to the main Looper: onError (not initialized / empty placement id) or
// isAdLoaded() true and onAdLoaded. show() of a loaded ad consumes it, makes it the showing one and
// calls onInterstitialDisplayed then onLoggingImpression; show() of an unloaded ad reports onError
// (SHOW_BEFORE_LOAD_ERROR_CODE). After destroy() nothing more is reported.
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

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId)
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
                    listener.onError(InterstitialAd.this, error);
                else
                    listener.onAdLoaded(InterstitialAd.this);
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
                listener.onError(this, new AdError(AdError.SHOW_BEFORE_LOAD_ERROR_CODE, "Interstitial is not loaded"));
            return false;
        }
        loaded = false;
        showing = this;
        if (listener != null)
        {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
        }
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

    /** The interstitial on screen, or null. */
    public static InterstitialAd getShowing()
    {
        return showing;
    }

    /** The user taps the shown interstitial. */
    public void simulateClick()
    {
        checkShowing();
        if (listener != null)
            listener.onAdClicked(this);
    }

    /** The user closes the shown interstitial. */
    public void simulateDismiss()
    {
        checkShowing();
        showing = null;
        if (listener != null)
            listener.onInterstitialDismissed(this);
    }

    private void checkShowing()
    {
        if (showing != this)
            throw new IllegalStateException("Interstitial " + placementId + " is not showing");
    }

    static void clear()
    {
        showing = null;
    }
}
