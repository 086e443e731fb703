// Stand-in for the AppLovin SDK's AppLovinAd (the SDK is not served by any registry): one ad the
// service handed out, passed to the load, display, click, playback and reward listeners.
package com.applovin.sdk;

public final class AppLovinAd
{
    /** Built by the stand-in ad service and rewarded interstitial only. */
    public AppLovinAd() {}
}
