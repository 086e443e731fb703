// Stand-in for the Audience Network SDK's NativeAdListener (the SDK is not served by any
// registry): AdListener plus the end of a native ad's media download (right after onAdLoaded).
package com.facebook.ads;

public interface NativeAdListener extends AdListener
{
    void onMediaDownloaded(Ad ad);
}
