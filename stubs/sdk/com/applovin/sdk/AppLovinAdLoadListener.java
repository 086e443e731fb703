// Stand-in for the AppLovin SDK's AppLovinAdLoadListener (the SDK is not served by any registry):
// the load result of AppLovinAdService.loadNextAd and AppLovinIncentivizedInterstitial.preload, on the main Looper.
package com.applovin.sdk;

public interface AppLovinAdLoadListener
{
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
