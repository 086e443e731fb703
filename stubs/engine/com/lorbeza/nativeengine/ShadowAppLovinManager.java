package com.lorbeza.nativeengine;

import com.lorbeza.framework.applovin.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: AppLovinManager's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.framework.applovin.AppLovinManager.class)
public class ShadowAppLovinManager {
    @Implementation
    protected void onInterstitialStateChanged(int state, int error) {
        Engine.record("AppLovinManager", "onInterstitialStateChanged", new Object[] { state, error });
    }

    @Implementation
    protected void onRewardedVideoStatusChanged(int state, int error) {
        Engine.record("AppLovinManager", "onRewardedVideoStatusChanged", new Object[] { state, error });
    }
}
