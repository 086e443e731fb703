// Stand-in for Airship's PrivacyManager (the SDK is not served here): the set of enabled features,
// all of them at takeOff. Features are bit flags.
package com.urbanairship;

public class PrivacyManager {

    public static final int FEATURE_CONTACTS = 64;

    private static final int FEATURE_ALL = ~0;

    private int enabledFeatures = FEATURE_ALL;

    public PrivacyManager() {
    }

    public synchronized void enable(int... features) {
        for (int feature : features) {
            enabledFeatures |= feature;
        }
    }

    public synchronized void disable(int... features) {
        for (int feature : features) {
            enabledFeatures &= ~feature;
        }
    }

    /** True when every given feature is enabled. */
    public synchronized boolean isEnabled(int... features) {
        for (int feature : features) {
            if ((enabledFeatures & feature) != feature) {
                return false;
            }
        }
        return true;
    }
}
