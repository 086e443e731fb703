// Stand-in for the AppLovin SDK's AppLovinPrivacySettings (the SDK is not served by any registry).
// State: each setter stores its flag (false until set), readable through the matching getter;
// AppLovinSdk.resetStandIn() clears them.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings
{
    private static boolean hasUserConsent;
    private static boolean isAgeRestrictedUser;
    private static boolean doNotSell;

    private AppLovinPrivacySettings() {}

    public static void setHasUserConsent(boolean value, Context context)
    {
        hasUserConsent = value;
    }

    public static void setIsAgeRestrictedUser(boolean value, Context context)
    {
        isAgeRestrictedUser = value;
    }

    public static void setDoNotSell(boolean value, Context context)
    {
        doNotSell = value;
    }

    public static boolean hasUserConsent(Context context)
    {
        return hasUserConsent;
    }

    public static boolean isAgeRestrictedUser(Context context)
    {
        return isAgeRestrictedUser;
    }

    public static boolean isDoNotSell(Context context)
    {
        return doNotSell;
    }

    static void clear()
    {
        hasUserConsent = false;
        isAgeRestrictedUser = false;
        doNotSell = false;
    }
}
