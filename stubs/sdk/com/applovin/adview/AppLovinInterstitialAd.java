// Stand-in for the AppLovin SDK's AppLovinInterstitialAd (the SDK is not served by any registry):
// the factory of interstitial dialogs bound to an SDK instance.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd
{
    private AppLovinInterstitialAd() {}

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context)
    {
        return new AppLovinInterstitialAdDialog(sdk);
    }
}
