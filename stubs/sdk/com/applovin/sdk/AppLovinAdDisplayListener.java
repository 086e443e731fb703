// Stand-in for the AppLovin SDK's AppLovinAdDisplayListener (the SDK is not served by any registry):
// called when a shown ad appears and when it is closed.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener
{
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
