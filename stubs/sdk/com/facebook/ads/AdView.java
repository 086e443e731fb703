// Stand-in for the Audience Network SDK's banner AdView (the SDK is not served by any registry): a
// View the project adds to its layout, loaded with a config built from buildLoadAdConfig().
// State: loadAd() posts to the main Looper: onError (not initialized / empty placement id) or
// isAdLoaded() true and onAdLoaded. After destroy() nothing more is reported.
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

    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize)
    {
        super(context);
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
                    listener.onError(AdView.this, error);
                else
                    listener.onAdLoaded(AdView.this);
            }
        });
    }

    @Override
    public String getPlacementId()
    {
        return placementId;
    }

    public boolean isAdLoaded()
    {
        return loaded && !destroyed;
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
    }

    /* ---- stand-in hook for tests ---- */

    /** The user taps the loaded banner. */
    public void simulateClick()
    {
        if (!isAdLoaded())
            throw new IllegalStateException("Banner " + placementId + " is not loaded");
        if (listener != null)
            listener.onAdClicked(this);
    }
}
