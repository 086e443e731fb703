package com.lorbeza.framework.notification.local;

import android.app.NotificationManager;
import android.content.Context;

import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;

import java.util.Objects;
import java.util.Set;

/**
 *
 * LocalNotificationManager
 * Exposes an API to schedule local notifications.
 *
 */
public class LocalNotificationManager {

    /**
     * Shared by every posted local notification, so a new one replaces the one currently shown.
     */
    public static final int NOTIFICATION_ID         = 1;

    private final AlarmScheduler        m_alarmScheduler;
    private final NotificationManager   m_notificationManager;
    private final int                   m_labelID;

    /**
     * Value 1 (CANCEL_ALL_EXCEPT_FIRST) has no case below and only produces a trace.
     */
    private final static int CANCEL_ALL = 0;
    private final static int CANCEL_ALL_EXCEPT_FIRST = 1;
    private final static int CANCEL_ALL_REPEAT = 2;

	public LocalNotificationManager() {
        Application.trace("AndroidLocalNotificationManager.<ctor>()");
		// Needs a current activity at construction; requireNonNull fails here rather than on first
		// use.
		NotificationManager localNotificationManager = (NotificationManager)ActivityManager.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		Objects.requireNonNull(localNotificationManager);
		m_alarmScheduler = new AlarmScheduler(ActivityManager.getActivity());
		// Creates the channel AlarmReceiver falls back to when a requested channel does not exist.
		NotificationSettings.setupDefaultNotificationChannel(ActivityManager.getActivity());
		m_notificationManager = localNotificationManager;
        // App label resource, used as the title when an empty title is scheduled.
        m_labelID = ActivityManager.getActivity().getApplicationInfo().labelRes;
	}

    public final void setupNotificationChannel(String id, String name, String description, int importance) {
        NotificationSettings.setupNotificationChannel(ActivityManager.getActivity(), id, name, description, importance);
    }

    public final void deleteNotificationChannel(String id) {
        NotificationSettings.deleteNotificationChannel(ActivityManager.getActivity(), id);
    }

    public final boolean hasNotificationChannel(String id) {
        return NotificationSettings.hasNotificationChannel(ActivityManager.getActivity(), id);
    }


    /**
     * Cancels all previously scheduled notifications based on the specified flag:
     *
     * CANCEL_ALL               - Cancels all notifications
     *
     * CANCEL_ALL_EXCEPT_FIRST  - Not supported by this class.
     *
     * CANCEL_ALL_REPEAT        - Cancels all repeating notifications
     *
     * @param flag The flag which specifies which notifications to cancel.
     *
     */
    public final void cancelAllNotifications(int flag) {
        switch(flag) {
            case CANCEL_ALL:
                Application.trace("Canceling all notifications.");
                m_alarmScheduler.unscheduleAllAlarms();
                break;

            case CANCEL_ALL_REPEAT:
                Set<String> alarmsInBackup = NotificationBackupManager.getAlarmIdsInBackup(ActivityManager.getActivity());
                for (String alarmIdInBackup : alarmsInBackup) {
                    NotificationData alarm = NotificationBackupManager.getNotificationFromBackup(ActivityManager.getActivity(), alarmIdInBackup);
                    if (alarm.isRepeating()) {
                        // Also removes the entry from the backup, through
                        // AlarmScheduler.unscheduleAlarm.
                        cancelNotification(Integer.parseInt(alarmIdInBackup));
                    }
                }
                break;

            default:
                Application.trace("Cancel notification flag not supported: " + flag);
                break;
        }
    }
    
    /**
     * Cancels a previous scheduled notification based on notificationId
     *
     * @param notificationId The id of the notification
     *
     */
    public final void cancelNotification(int notificationId) {
        Application.trace("Canceling notification with id: " + notificationId);
        m_alarmScheduler.unscheduleAlarm(notificationId);
    }

    /**
     * Schedules a notification with the given parameters.
     *
     * @param title             The title of the notifcation (optional)
     * @param message           The message of the notification
     * @param alarmId           The id for the alarm that will fire the notification
     * @param soundEnabled      Whether the notification plays a sound
     * @param soundName         The sound name:
     *                          "default" -> play the default sound
     *                          otherwise the name of a sound resource in the /res/raw folder
     * @param channelId         The channelId on which to schedule the notification
     * @param fireTimeDelay     The first firing of the notification (in seconds)
     * @param repeatInterval    Repeat interval in seconds
     */
    public final void scheduleNotification(
    		String title, 
    		String message, 
    		String ticker, 
    		int alarmId,
    		boolean soundEnabled, 
    		String soundName, 
            String channelId,
            long fireTimeDelay,
    		long repeatInterval) {

    	NotificationData notificationData = new NotificationData();
        // An empty title is replaced by the app label.
        notificationData.title            = title.isEmpty() ?
                ActivityManager.getActivity().getString(m_labelID) :
                title;
        notificationData.subTitle         = message;
        notificationData.ticker           = ticker;
        notificationData.alarmId          = alarmId;
        // Seconds to milliseconds. For example, a delay of 60 gives now + 60000. A delay of 0 or
        // less gives a time that is already past.
        notificationData.fireTime         = System.currentTimeMillis() + fireTimeDelay * 1000;
        // Seconds to milliseconds. An interval of 0 or less makes the notification one-shot.
        notificationData.repeatInterval   = repeatInterval * 1000;
        notificationData.soundEnabled     = soundEnabled;
        notificationData.soundfileName    = soundName;
        notificationData.channelId        = channelId;

    	m_alarmScheduler.scheduleNotification(notificationData);
    }

    /**
     * Setters for notification settings.
     */
	public final void setSoundEnabled(boolean enabled) {
		NotificationSettings.setSoundEnabled(ActivityManager.getActivity(), enabled);
	}

    public final void setVibrationEnabled(boolean enabled) {
        NotificationSettings.setVibrationEnabled(ActivityManager.getActivity(), enabled);
    }

    public final void setNotificationEnabled(boolean enabled) {
        NotificationSettings.setNotificationEnabled(ActivityManager.getActivity(), enabled);
    }
}
