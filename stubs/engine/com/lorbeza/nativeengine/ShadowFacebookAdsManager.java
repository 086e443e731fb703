package com.lorbeza.nativeengine;

import com.lorbeza.framework.facebookads.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: FacebookAdsManager's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.framework.facebookads.FacebookAdsManager.class)
public class ShadowFacebookAdsManager {
    @Implementation
    protected void callback(int command, String message) {
        Engine.record("FacebookAdsManager", "callback", new Object[] { command, message });
    }

    @Implementation
    protected void nativeAdLoaded(int creativeType, String title, String linkDescription, String advertiserName, String adSocialContext, String adActionText, String adBodyText) {
        Engine.record("FacebookAdsManager", "nativeAdLoaded", new Object[] { creativeType, title, linkDescription, advertiserName, adSocialContext, adActionText, adBodyText });
    }

    @Implementation
    protected void nativeAdError(String message) {
        Engine.record("FacebookAdsManager", "nativeAdError", new Object[] { message });
    }

    @Implementation
    protected void rewardValidation(boolean isValidated) {
        Engine.record("FacebookAdsManager", "rewardValidation", new Object[] { isValidated });
    }
}
