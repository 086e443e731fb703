// Stand-in for the AppLovin SDK's AppLovinSdk (the SDK is not served by any registry): the
// singleton the project initializes and reaches settings and the ad service through.
//
// State: one instance for every context. initialize() posts to the main Looper; with a non-empty
// SDK key it marks the SDK initialized and calls onSdkInitialized; with none it stays
// uninitialized and the listener is never called. resetStandIn() (tests) shuts the instance down
// and drops it with the privacy flags, so the next getInstance starts fresh.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk
{
    public interface SdkInitializationListener
    {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinAdService adService = new AppLovinAdService(this);
    private AppLovinSdkInitializationConfiguration initializationConfiguration;
    private boolean initialized;

    private AppLovinSdk() {}

    public static AppLovinSdk getInstance(Context context)
    {
        if (context == null)
            throw new IllegalArgumentException("No context specified");
        if (instance == null)
            instance = new AppLovinSdk();
        return instance;
    }

    public void initialize(final AppLovinSdkInitializationConfiguration configuration, final SdkInitializationListener listener)
    {
        initializationConfiguration = configuration;
        post(new Runnable()
        {
            @Override
            public void run()
            {
                String key = configuration == null ? null : configuration.getSdkKey();
                if (key == null || key.isEmpty() || instance != AppLovinSdk.this)
                    return;
                initialized = true;
                if (listener != null)
                    listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public AppLovinSdkSettings getSettings()
    {
        return settings;
    }

    public AppLovinAdService getAdService()
    {
        return adService;
    }

    /** Stand-in accessor: the configuration given to the last initialize call, or null. */
    public AppLovinSdkInitializationConfiguration getInitializationConfiguration()
    {
        return initializationConfiguration;
    }

    /** Stand-in hook for tests: back to the state of a fresh process. */
    public static void resetStandIn()
    {
        if (instance != null)
            instance.initialized = false;
        instance = null;
        AppLovinPrivacySettings.clear();
    }

    static void post(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
