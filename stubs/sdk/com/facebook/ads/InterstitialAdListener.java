// Stand-in for the Audience Network SDK's InterstitialAdListener (the SDK is not served by any
// registry): AdListener plus the display and dismissal of an interstitial.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener
{
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
