// Stand-in for the AppLovin SDK's AppLovinAdSize (the SDK is not served by any registry): only the
// size the project loads.
package com.applovin.sdk;

public final class AppLovinAdSize
{
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize("INTERSTITIAL");

    private final String label;

    private AppLovinAdSize(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        return label;
    }
}
