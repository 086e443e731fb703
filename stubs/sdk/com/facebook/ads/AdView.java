// Stand-in for the Audience Network SDK's banner AdView (the SDK is not served by any registry): a
// View the project adds to its layout, loaded with a config built from buildLoadAdConfig().
// State: loadAd() posts to the main Looper: onError (not initialized / empty placement id) or
// isAdLoaded() true and onAdLoaded. After destroy() nothing more is reported (rules: AdState).
// Test hook: simulateClick() on a loaded banner calls onAdClicked.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad
{
    public static final class LoadConfigBuilder
    {
        private AdListener listener;

        private LoadConfigBuilder() {}

        public LoadConfigBuilder withAdListener(AdListener listener)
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
        private final AdListener listener;

        private LoadConfig(AdListener listener)
        {
            this.listener = listener;
        }
    }

    private final AdState<AdListener> state;

    public AdView(Context context, String placementId, AdSize adSize)
    {
        super(context);
        state = new AdState<>(this, "Banner", placementId);
    }

    public LoadConfigBuilder buildLoadAdConfig()
    {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config)
    {
        state.load(config.listener);
    }

    @Override
    public String getPlacementId()
    {
        return state.placementId;
    }

    public boolean isAdLoaded()
    {
        return state.isLoaded();
    }

    @Override
    public boolean isAdInvalidated()
    {
        return state.destroyed;
    }

    @Override
    public void destroy()
    {
        state.destroy();
    }

    /* ---- stand-in hook for tests ---- */

    /** The user taps the loaded banner. */
    public void simulateClick()
    {
        if (!isAdLoaded())
            throw new IllegalStateException("Banner " + state.placementId + " is not loaded");
        state.click();
    }
}
