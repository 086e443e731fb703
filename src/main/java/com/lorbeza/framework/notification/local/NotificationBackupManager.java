package com.lorbeza.framework.notification.local;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 *
 * NotificationBackupManager
 * Manages the notification backup files.
 *
 */
public final class NotificationBackupManager {

    /**
     * One entry per alarm: the key is the alarmId as a decimal string and the value is the JSON
     * from NotificationData.toJsonString.
     */
    private static final String BACKUP_FILE = "NOTIF_BACKUP";

	private NotificationBackupManager(){}

    /**
     * Saves the notificationData in the shared preferences file and overwrites any existing NotificationData with the same alarmId.
     * @param context   The App context.
     * @param notificationData  The NotificationData object to be persisted.
     */
    public static final boolean persistNotification(Context context, NotificationData notificationData) {
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Integer.toString(notificationData.alarmId), notificationData.toJsonString());
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * Deletes the notification with this alarmId from the backup file.
     */
    public static final boolean unpersistNotification(Context context, int alarmId) {
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(Integer.toString(alarmId));
        return editor.commit();
    }

    /**
     * Clears all persisted notifications from preferences file
     */
    public static final boolean unpersistAllNotifications(Context context) {
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * Retrieves the backup notifications and schedules each of them in the OS.
     * Expired notifications that are not repeating are removed from the backup before being scheduled.
     * @param context The application's context
     */
     public static final void restoreNotificationsFromBackup(Context context) {

        // Get the backup saved
        SharedPreferences settings = getSharedPreferences(context);
        // Every key in this file is treated as a notification entry.
        Set<String> keys = settings.getAll().keySet();

        // Restore each backup
        for(String key : keys) {
            AlarmScheduler scheduler = new AlarmScheduler(context);
            NotificationData notifData = new NotificationData();
            // Entries that fail to parse are neither scheduled nor removed.
            if(notifData.initializeWithJson(settings.getString(key, ""))) {
            	if (notifData.isExpired() && !notifData.isRepeating()) {
                    unpersistNotification(context, notifData.alarmId);
                }

                scheduler.scheduleNotification(notifData);
            }
        }
    }

    /**
     * Retrieves a notification from backup based on a key / alarm id.
     * @param context   The application's context.
     * @param key       The key / alarm id used to get the NotificationData from backup.
     * @return A NotificationData object built from backup info with the specified key, or null if it could not be read.
     */
    public static final NotificationData getNotificationFromBackup(Context context, String key) {
        try {
            // Get the backup saved
            SharedPreferences settings = getSharedPreferences(context);
            NotificationData notifData = new NotificationData();
            // A missing key yields "". Parsing "" fails, so null is returned.
            if (notifData.initializeWithJson(settings.getString(key, ""))) {
                return notifData;
            }
        }
        catch (Exception e) {}

        return null;
    }

    /**
     * Retrieves the notification alarm ids in the backup file.
     * @param context The App's context
     * @return  A set containing the alarm ids of persisted notifications.
     */
    public static final Set<String> getAlarmIdsInBackup(Context context) {

        SharedPreferences settings = getSharedPreferences(context);
        // This is the key set of the map from getAll(); SharedPreferences requires that it not be
        // modified.
        return settings.getAll().keySet();
    }

    private static final SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(BACKUP_FILE, Context.MODE_PRIVATE);
    }
}
