// Stand-in for the AppLovin SDK's AppLovinErrorCodes (the SDK is not served by any registry):
// only the codes these stand-ins report.
package com.applovin.sdk;

public final class AppLovinErrorCodes
{
    /** Load asked of an SDK that is not initialized. */
    public static final int UNSPECIFIED_ERROR = -1;
    /** The service has no ad to give (AppLovinAdService.setNoFill). */
    public static final int NO_FILL = 204;
    /** The user closed a rewarded video before its end: no reward. */
    public static final int INCENTIVIZED_USER_CLOSED_VIDEO = -600;

    private AppLovinErrorCodes() {}
}
