// Stand-in for the AppLovin SDK's AppLovinSdkSettings (the SDK is not served by any registry):
// keeps the user identifier set for reward postbacks (null until set).
package com.applovin.sdk;

public final class AppLovinSdkSettings
{
    private String userIdentifier;

    AppLovinSdkSettings() {}

    public void setUserIdentifier(String userIdentifier)
    {
        this.userIdentifier = userIdentifier;
    }

    public String getUserIdentifier()
    {
        return userIdentifier;
    }
}
