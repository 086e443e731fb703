// Stand-in for the AppLovin SDK's AppLovinSdkInitializationConfiguration and its builder (the SDK
// is not served by any registry): holds the SDK key it was built with, readable through a getter.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdkInitializationConfiguration
{
    public static final class Builder
    {
        private final String sdkKey;

        private Builder(String sdkKey)
        {
            this.sdkKey = sdkKey;
        }

        public Builder setMediationProvider(String mediationProvider)
        {
            return this;
        }

        public AppLovinSdkInitializationConfiguration build()
        {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }

    private final String sdkKey;

    private AppLovinSdkInitializationConfiguration(Builder builder)
    {
        sdkKey = builder.sdkKey;
    }

    public static Builder builder(String sdkKey, Context context)
    {
        return new Builder(sdkKey);
    }

    public String getSdkKey()
    {
        return sdkKey;
    }
}
