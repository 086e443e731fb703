// Stand-in for the AppLovin SDK's AppLovinAdClickListener (the SDK is not served by any registry):
// called when the user taps a shown ad.
package com.applovin.sdk;

public interface AppLovinAdClickListener
{
    void adClicked(AppLovinAd ad);
}
