/*
 * Thin wrapper that forwards test-device, mixed-audience and limited-data-use settings to the ad
 * SDK's static AdSettings, keeping no state of its own.
 */
package com.lorbeza.framework.facebookads;

import com.facebook.ads.AdSettings;
import com.lorbeza.engine.application.Application;

/**
 * Adapter to the facebook ads API
 */
public class FacebookAdsAdapter {

    public FacebookAdsAdapter() {
        Application.trace("FacebookAdsAdapter.<init>()");
    }

    public void addTestDevice(String deviceHash) {
        // An empty hash registers nothing and logs nothing, while a null hash throws.
        if (!deviceHash.isEmpty()) {
            Application.trace("FacebookAdsAdapter - deviceHash : " + deviceHash);
            AdSettings.addTestDevice(deviceHash);
        }
    }

    public void setUnderAge(boolean yes) {
        AdSettings.setMixedAudience(yes);
    }

    public void setLimitedDataUse(boolean enabled) {
        if (enabled) {
            // Country and state are always 0 here.
            AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
        } else {
            AdSettings.setDataProcessingOptions(new String[]{});
        }
    }
}
