// Stand-in for the AppLovin SDK's AppLovinAdRewardListener (the SDK is not served by any registry):
// the reward outcome of a rewarded video, given when it is closed.
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener
{
    void userRewardVerified(AppLovinAd ad, Map<String, String> response);

    void userOverQuota(AppLovinAd ad, Map<String, String> response);

    void userRewardRejected(AppLovinAd ad, Map<String, String> response);

    void validationRequestFailed(AppLovinAd ad, int errorCode);
}
