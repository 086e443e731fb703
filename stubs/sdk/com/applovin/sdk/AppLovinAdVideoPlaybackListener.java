// Stand-in for the AppLovin SDK's AppLovinAdVideoPlaybackListener (the SDK is not served by any registry):
// called when a shown ad's video starts and when it ends (on close).
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener
{
    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
