// Stand-in for the Audience Network SDK's banner AdView (the SDK is not served by any registry): a
// View the project adds to its layout, loaded with a config built from buildLoadAdConfig().
// State: loadAd() posts to the main Looper: onError (not initialized / empty placement id) or
// onAdLoaded. After destroy() nothing more is reported (rules: AdState).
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

    /** True once destroy() was called: the ad reports nothing more. */
    public boolean isAdInvalidated()
    {
        return state.destroyed;
    }

    public void destroy()
    {
        state.destroy();
    }
}
