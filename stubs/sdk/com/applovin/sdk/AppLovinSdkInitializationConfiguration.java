// Stand-in for the AppLovin SDK's AppLovinSdkInitializationConfiguration and its builder (the SDK
// is not served by any registry): holds the SDK key and mediation provider it was built with,
// readable through getters.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdkInitializationConfiguration
{
    public static final class Builder
    {
        private final String sdkKey;
        private String mediationProvider;

        private Builder(String sdkKey)
        {
            this.sdkKey = sdkKey;
        }

        public Builder setMediationProvider(String mediationProvider)
        {
            this.mediationProvider = mediationProvider;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build()
        {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }

    private final String sdkKey;
    private final String mediationProvider;

    private AppLovinSdkInitializationConfiguration(Builder builder)
    {
        sdkKey = builder.sdkKey;
        mediationProvider = builder.mediationProvider;
    }

    public static Builder builder(String sdkKey, Context context)
    {
        return new Builder(sdkKey);
    }

    public String getSdkKey()
    {
        return sdkKey;
    }

    public String getMediationProvider()
    {
        return mediationProvider;
    }
}
