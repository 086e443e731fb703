/*
 * Keeps three user toggles (notifications, sound, vibration) in a private preferences file, and
 * creates, deletes and queries notification channels. Each toggle is a boolean stored under its
 * option number as a string key and reads as true until first written. Channel methods act only on
 * Android O and later. Below that they do nothing, and hasNotificationChannel reports false so
 * callers fall back to DEFAULT_CHANNEL_ID.
 */
package com.lorbeza.framework.notification.local;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 *
 * NotificationSettings
 * Manages the notification setting files.
 *
 */
public class NotificationSettings {
    /**
     * Fallback channel used when a requested channel does not exist, and the default for stored
     * notifications that carry no channel id.
     */
    public static final String DEFAULT_CHANNEL_ID = "default_channel";

    private static final String SETTINGS_FILE = "NOTIF_SETTINGS";

    /**
     * These numbers become the preference keys "0", "1" and "2"; renumbering them would make saved
     * choices read as the default true.
     */
    private static final int OPTION_NOTIF_ENABLED = 0;
    private static final int OPTION_SOUND_ENABLED = 1;
    private static final int OPTION_VIBRATION_ENABLED = 2;

    public static final void setNotificationEnabled(Context context, boolean enabled) {
        setOption(context, OPTION_NOTIF_ENABLED, enabled);
    }

    public static final void setSoundEnabled(Context context, boolean enabled) {
        setOption(context, OPTION_SOUND_ENABLED, enabled);
    }

    public static final void setVibrationEnabled(Context context, boolean enabled) {
        setOption(context, OPTION_VIBRATION_ENABLED, enabled);
    }

    public static final boolean isNotificationEnabled(Context context) {
        return getOption(context, OPTION_NOTIF_ENABLED);
    }

    public static final boolean isSoundEnabled(Context context) {
        return getOption(context, OPTION_SOUND_ENABLED);
    }

    public static final boolean isVibrationEnabled(Context context) {
        return getOption(context, OPTION_VIBRATION_ENABLED);
    }

    /**
     * Every channel created here has lights and vibration enabled, and the importance is passed
     * through unchanged.
     */
    public static final void setupNotificationChannel(Context context, String channelId, String name, String description, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.enableVibration(true);

            notificationManager.createNotificationChannel(channel);
        }
    }

    public static final void setupDefaultNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupNotificationChannel(context, DEFAULT_CHANNEL_ID, "Notifications", "General notifications",
                    NotificationManager.IMPORTANCE_DEFAULT);
        }
    }

    public static final void deleteNotificationChannel(Context context, String channelId) {
        // The default channel is never deleted, which keeps the fallback used for posting valid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !channelId.equals(DEFAULT_CHANNEL_ID)) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.deleteNotificationChannel(channelId);
        }
    }

    public static final boolean hasNotificationChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotificationChannel returns null for an id that was never created or has been
        // deleted.
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);

        return notificationChannel != null;
    }

    /**
     * commit writes synchronously, and its success result is ignored.
     */
    private static final void setOption(Context context, int option, boolean enabled) {
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Integer.toString(option), enabled);
        editor.commit();
    }

    private static final boolean getOption(Context context, int option) {
        SharedPreferences settings = getSharedPreferences(context);
        // Unset options default to true, so a fresh install has notifications, sound and vibration
        // on.
        return settings.getBoolean(Integer.toString(option), true);
    }

    private static final SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
    }
}
