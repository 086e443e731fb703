// Stand-in for the Audience Network SDK's AdListener (the SDK is not served by any registry): the
// callbacks every ad type reports (loads arrive on the main Looper).
package com.facebook.ads;

public interface AdListener
{
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
