// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration (the SDK is not served by any
// registry): handed to onSdkInitialized; the project reads nothing from it, so it has no members.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration
{
    AppLovinSdkConfiguration() {}
}
