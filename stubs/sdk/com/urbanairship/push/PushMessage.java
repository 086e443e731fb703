// Stand-in for Airship's PushMessage (the SDK is not served here): the data of a received push,
// read through Airship's keys.
package com.urbanairship.push;

import android.os.Bundle;

import java.util.Map;

public class PushMessage {

    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_TITLE = "com.urbanairship.title";
    public static final String EXTRA_SEND_ID = "com.urbanairship.push.PUSH_ID";
    public static final String EXTRA_METADATA = "com.urbanairship.metadata";
    public static final String EXTRA_NOTIFICATION_CHANNEL = "com.urbanairship.notification_channel";
    public static final String EXTRA_NOTIFICATION_TAG = "com.urbanairship.notification_tag";

    private static final String AIRSHIP_PREFIX = "com.urbanairship";

    private final Bundle pushBundle = new Bundle();

    public PushMessage(Map<String, String> data) {
        for (Map.Entry<String, String> entry : data.entrySet()) {
            pushBundle.putString(entry.getKey(), entry.getValue());
        }
    }

    /** True when any key of the push is one of Airship's. */
    public boolean containsAirshipKeys() {
        for (String key : pushBundle.keySet()) {
            if (key.startsWith(AIRSHIP_PREFIX)) {
                return true;
            }
        }
        return false;
    }

    /** True when the push was sent by Airship, which gives every push a send id or metadata. */
    public boolean isAirshipPush() {
        return pushBundle.containsKey(EXTRA_SEND_ID) || pushBundle.containsKey(EXTRA_METADATA);
    }

    /** A copy of all the push data, Airship's keys and others. */
    public Bundle getPushBundle() {
        return new Bundle(pushBundle);
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    public String getTitle() {
        return pushBundle.getString(EXTRA_TITLE);
    }

    public String getNotificationChannel() {
        return pushBundle.getString(EXTRA_NOTIFICATION_CHANNEL);
    }

    public String getNotificationTag() {
        return pushBundle.getString(EXTRA_NOTIFICATION_TAG);
    }
}
