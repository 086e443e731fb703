// Stand-in for the Audience Network SDK's AudienceNetworkAds (the SDK is not served by any
// registry). State: initialize(context) marks the SDK initialized at once when given a context;
// ads loaded before that fail (onError). resetStandIn() (tests) returns every Audience Network
// stand-in to the state of a fresh process.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AudienceNetworkAds
{
    private static boolean initialized;

    private AudienceNetworkAds() {}

    public static void initialize(Context context)
    {
        if (context != null)
            initialized = true;
    }

    /** Stand-in hook for tests: clears the SDK state, AdSettings, and the ads on screen. */
    public static void resetStandIn()
    {
        initialized = false;
        AdSettings.clear();
        InterstitialAd.clear();
        NativeAd.clear();
        RewardedVideoAd.clear();
    }

    /** The error a load for this placement id gets now, or null when it succeeds. */
    static AdError loadError(String placementId)
    {
        if (!initialized)
            return new AdError("Audience Network SDK is not initialized");
        if (placementId == null || placementId.isEmpty())
            return new AdError("Invalid placement id");
        return null;
    }

    static void post(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
