/*
 * Shared Airship wrapper. Its static setup enables the receiver component, starts Airship and,
 * once Airship is ready, registers a default channel and this package's notification provider.
 * Readiness is recorded on the UI thread. The native onReady callback fires there only if an
 * instance was already constructed; an instance created later can see readiness only through
 * isReady. The instance methods forward tags, contact identity, push settings and channel
 * management to the Airship singleton or to NotificationSettings, so they rely on takeOff having
 * been called.
 */
package com.lorbeza.framework.notification.remote;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.lorbeza.framework.notification.local.NotificationSettings;
import com.urbanairship.PrivacyManager;
import com.urbanairship.UAirship;
import com.urbanairship.push.notifications.NotificationChannelCompat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class UrbanAirshipBase implements IUrbanAirship
{
    public static final int NOTIFICATION_ID = 1;

    /**
     * Set on the UI thread once Airship finishes takeOff and never reset.
     */
    private static boolean mReady;
    /**
     * Set by any constructor call and read with mReady to decide whether onReady fires.
     */
    private static boolean mInstanceRetrieved;

    public static void initReceiver(Application initialisedApplication)
    {
        // Enable the receiver component at runtime
        try
        {
            // DONT_KILL_APP keeps the running process alive while the component state changes; any
            // failure is swallowed and setup continues.
            ComponentName receiver = new ComponentName(initialisedApplication, UrbanAirshipReceiver.class);
            PackageManager pm = initialisedApplication.getPackageManager();
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        catch(Exception e)
        {}
    }

    public static void initPushService(Application initialisedApplication)
    {
        com.lorbeza.engine.application.Application.trace("UrbanAirship - Initializing push service");

        UAirship.takeOff(initialisedApplication, new UAirship.OnReadyCallback()
        {
            @Override
            public void onAirshipReady(UAirship airship)
            {
                // The id "default_channel" must match the fallback channel chosen in
                // UrbanAirshipReceiver.onCreateNotificationArguments.
                final NotificationChannelCompat defaultChannel = new NotificationChannelCompat("default_channel", "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                defaultChannel.setDescription("General notifications");
                defaultChannel.enableLights(true);
                defaultChannel.enableVibration(true);
                airship.getPushManager().getNotificationChannelRegistry().createNotificationChannel(defaultChannel);

                UrbanAirshipReceiver provider = new UrbanAirshipReceiver();
                airship.getPushManager().setNotificationProvider(provider);

                // The flag change and the native callback are posted to the UI thread rather than
                // run on Airship's callback thread.
                com.lorbeza.engine.application.Application.runInUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mReady = true;
                        if(mInstanceRetrieved)
                            onReady();
                    }
                });
            }
        });
    }

    UrbanAirshipBase()
    {
        com.lorbeza.engine.application.Application.trace("UrbanAirshipBase.<ctor>()");
        mInstanceRetrieved = true;
    }

    public final boolean isReady()
    {
        return mReady;
    }

    public final void setupNotificationChannel(String channel, String notificationChannelName, String channelNotificationDescription, int importance)
    {
        NotificationSettings.setupNotificationChannel(UAirship.getApplicationContext(), channel, notificationChannelName, channelNotificationDescription, importance);
    }

    public final void deleteNotificationChannel(String channel)
    {
        NotificationSettings.deleteNotificationChannel(UAirship.getApplicationContext(), channel);
    }

    public final boolean hasNotificationChannel(String channel)
    {
        return NotificationSettings.hasNotificationChannel(UAirship.getApplicationContext(), channel);
    }

    public final void setTags(String[] tags)
    {
        com.lorbeza.engine.application.Application.trace("UrbanAirship - Set tags: " + Arrays.toString(tags));

        // Duplicates in the array collapse into one tag, and setTags replaces every tag the
        // channel had before.
        Set<String> tagSet = new HashSet<>(Arrays.asList(tags));

        UAirship.shared().getChannel().setTags(tagSet);
    }

    public final void addTags(String[] tags)
    {
        com.lorbeza.engine.application.Application.trace("UrbanAirship - Add tags: " + Arrays.toString(tags));

        // Reads the current tags, adds the new ones and writes the union back, so existing tags
        // survive, unlike setTags.
        Set<String> currentTags = UAirship.shared().getChannel().getTags();
        currentTags.addAll(Arrays.asList(tags));

        UAirship.shared().getChannel().setTags(currentTags);
    }

    public final void registerDevice(String playerId)
    {
        com.lorbeza.engine.application.Application.trace("UrbanAirship - Register device to server with id: %s", playerId);
        // The contacts privacy feature is turned on before the player id is sent as the contact
        // identity.
        UAirship.shared().getPrivacyManager().enable(PrivacyManager.FEATURE_CONTACTS);
        UAirship.shared().getContact().identify(playerId);
    }

    public final String getChannelId()
    {
        return UAirship.shared().getChannel().getId();
    }

    public final String getPushToken()
    {
        return UAirship.shared().getPushManager().getPushToken();
    }

    public final void setPushEnabled(boolean enable)
    {
        UAirship.shared().getPushManager().setUserNotificationsEnabled(enable);
    }

    public final boolean getPushEnabled()
    {
        return UAirship.shared().getPushManager().getUserNotificationsEnabled();
    }

    public final void setSoundEnabled(boolean enable)
    {
        NotificationSettings.setSoundEnabled(UAirship.getApplicationContext(), enable);
    }

    public final void setVibrationEnabled(boolean enable)
    {
        NotificationSettings.setVibrationEnabled(UAirship.getApplicationContext(), enable);
    }

    /**
     * Implemented in native code and called only from the ready handler in initPushService.
     */
    public static final native void onReady();
}
