// Stand-in for the AppLovin SDK's AppLovinAdSize (the SDK is not served by any registry): only the
// size the project loads.
package com.applovin.sdk;

public final class AppLovinAdSize
{
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();

    private AppLovinAdSize() {}
}
