// Stand-in for Airship's UAirship (the SDK is not served here): takeOff builds the shared instance
// with its push manager, channel, contact and privacy manager at once, and hands it to the ready
// callback on the main Looper, as the SDK does once it is ready.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.contacts.Contact;
import com.urbanairship.push.PushManager;

public class UAirship {

    private static final String TAG = "UAirship";

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship sharedAirship;

    private final Application application;
    private final PrivacyManager privacyManager;
    private final PushManager pushManager;
    private final AirshipChannel channel;
    private final Contact contact;

    private UAirship(Application application) {
        this.application = application;
        this.privacyManager = new PrivacyManager();
        this.pushManager = new PushManager(application);
        this.channel = new AirshipChannel();
        this.contact = new Contact(privacyManager);
    }

    /** Only the first call takes off; later ones are ignored until land. */
    public static void takeOff(Application application, OnReadyCallback readyCallback) {
        if (application == null) {
            throw new IllegalArgumentException("takeOff needs an application");
        }
        final UAirship airship;
        synchronized (UAirship.class) {
            if (sharedAirship != null) {
                Log.e(TAG, "takeOff can only be called once");
                return;
            }
            airship = new UAirship(application);
            sharedAirship = airship;
        }
        if (readyCallback != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (isShared(airship)) {
                    readyCallback.onAirshipReady(airship);
                }
            });
        }
    }

    public static synchronized UAirship shared() {
        if (sharedAirship == null) {
            throw new IllegalStateException("takeOff must be called first");
        }
        return sharedAirship;
    }

    public static Context getApplicationContext() {
        return shared().application.getApplicationContext();
    }

    /** Tears the shared instance down, so that takeOff can run again; a pending ready callback is dropped. */
    public static synchronized void land() {
        sharedAirship = null;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public AirshipChannel getChannel() {
        return channel;
    }

    public Contact getContact() {
        return contact;
    }

    public PrivacyManager getPrivacyManager() {
        return privacyManager;
    }

    private static synchronized boolean isShared(UAirship airship) {
        return sharedAirship == airship;
    }
}
