// Stand-in for the Audience Network SDK's S2SRewardedVideoAdListener (the SDK is not served by any
// registry): AdListener plus the rewarded video's completion and close, and the server-side reward
// validation result.
package com.facebook.ads;

public interface S2SRewardedVideoAdListener extends AdListener
{
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();

    void onRewardServerSuccess();

    void onRewardServerFailed();
}
