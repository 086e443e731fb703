// Stand-in for the Audience Network SDK's AdSettings (the SDK is not served by any registry).
// State: static settings, each readable through a getter: test devices added, the mixed-audience
// flag, and the data processing options.
// AudienceNetworkAds.resetStandIn() clears them.
package com.facebook.ads;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AdSettings
{
    private static final Set<String> testDevices = new LinkedHashSet<>();
    private static boolean mixedAudience;
    private static String[] dataProcessingOptions;

    private AdSettings() {}

    public static void addTestDevice(String deviceHash)
    {
        if (deviceHash != null)
            testDevices.add(deviceHash);
    }

    public static void setMixedAudience(boolean value)
    {
        mixedAudience = value;
    }

    public static void setDataProcessingOptions(String[] options)
    {
        setDataProcessingOptions(options, 0, 0);
    }

    public static void setDataProcessingOptions(String[] options, int country, int state)
    {
        dataProcessingOptions = options == null ? null : options.clone();
    }

    public static Set<String> getTestDevices()
    {
        return Collections.unmodifiableSet(new LinkedHashSet<>(testDevices));
    }

    public static boolean isMixedAudience()
    {
        return mixedAudience;
    }

    /** The options last set (a copy), or null when never set. */
    public static String[] getDataProcessingOptions()
    {
        return dataProcessingOptions == null ? null : dataProcessingOptions.clone();
    }

    static void clear()
    {
        testDevices.clear();
        mixedAudience = false;
        dataProcessingOptions = null;
    }
}
