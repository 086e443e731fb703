// Stand-in for Airship's Contact (the SDK is not served here): the named user the device is
// identified as. identify is ignored while the contacts feature is disabled.
package com.urbanairship.contacts;

import android.util.Log;

import com.urbanairship.PrivacyManager;

public class Contact {

    private final PrivacyManager privacyManager;
    private String namedUserId;

    public Contact(PrivacyManager privacyManager) {
        this.privacyManager = privacyManager;
    }

    public synchronized void identify(String namedUserId) {
        if (!privacyManager.isEnabled(PrivacyManager.FEATURE_CONTACTS)) {
            Log.w("Contact", "contacts are disabled, identify ignored");
            return;
        }
        if (namedUserId == null || namedUserId.isEmpty()) {
            Log.w("Contact", "identify needs a named user id");
            return;
        }
        this.namedUserId = namedUserId;
    }

    public synchronized String getNamedUserId() {
        return namedUserId;
    }
}
