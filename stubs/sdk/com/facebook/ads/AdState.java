// Stand-in internal, not in the SDK: the state and the load, show and destroy rules that AdView,
// InterstitialAd, NativeAd and RewardedVideoAd share. Each ad keeps one; its listener is told of
// the ad itself.
package com.facebook.ads;

final class AdState<L extends AdListener>
{
    private final Ad ad;
    private final String kind;
    final String placementId;
    L listener;
    boolean loaded;
    boolean destroyed;
    private AdError loadError;

    /** kind names the ad type in error messages, e.g. "Interstitial". */
    AdState(Ad ad, String kind, String placementId)
    {
        this.ad = ad;
        this.kind = kind;
        this.placementId = placementId;
    }

    void load(L listener)
    {
        load(listener, null);
    }

    /**
     * Keeps the listener and posts the load to the main Looper. There, unless the ad was destroyed
     * by then, it sets loaded and runs onResult (which reports through reportLoad), or with no
     * onResult reportLoad() itself.
     */
    void load(L listener, final Runnable onResult)
    {
        this.listener = listener;
        AudienceNetworkAds.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (destroyed)
                    return;
                loadError = AudienceNetworkAds.loadError(placementId);
                loaded = loadError == null;
                if (onResult != null)
                    onResult.run();
                else
                    reportLoad();
            }
        });
    }

    /** Tells the listener how the last load ended: onError or onAdLoaded. */
    void reportLoad()
    {
        if (listener == null)
            return;
        if (loadError != null)
            listener.onError(ad, loadError);
        else
            listener.onAdLoaded(ad);
    }

    boolean isLoaded()
    {
        return loaded && !destroyed;
    }

    /** False when destroyed, or when not loaded (then onError); else true, and the load is used up. */
    boolean show()
    {
        if (destroyed)
            return false;
        if (!loaded)
        {
            if (listener != null)
                listener.onError(ad, new AdError(kind + " is not loaded"));
            return false;
        }
        loaded = false;
        return true;
    }

    void destroy()
    {
        destroyed = true;
        loaded = false;
    }

    /** The user taps the ad. */
    void click()
    {
        if (listener != null)
            listener.onAdClicked(ad);
    }

    /** For the stand-in hooks for tests: throws unless showing is this ad. */
    void checkShowing(Ad showing)
    {
        if (showing != ad)
            throw new IllegalStateException(kind + " " + placementId + " is not showing");
    }
}
