/*
 * Forwards three AppLovin privacy flags (age restriction, user consent and do-not-sell) to
 * AppLovinPrivacySettings, each with the activity from ActivityManager.getActivity(), and keeps no
 * state of its own.
 */
package com.lorbeza.framework.applovin;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;

public class AppLovinAdapter
{
    public AppLovinAdapter()
    {
        Application.trace("AppLovinAdapter.<init>()");
    }

    public void setUnderAge(boolean isUnderAge)
    {
        AppLovinPrivacySettings.setIsAgeRestrictedUser(isUnderAge, ActivityManager.getActivity());
    }

    public void setUserConsent(boolean hasUserConsent)
    {
        AppLovinPrivacySettings.setHasUserConsent( hasUserConsent, ActivityManager.getActivity() );
    }

    public void setDoNotSell(boolean doNotSell)
    {
        AppLovinPrivacySettings.setDoNotSell( doNotSell, ActivityManager.getActivity() );
    }
}
