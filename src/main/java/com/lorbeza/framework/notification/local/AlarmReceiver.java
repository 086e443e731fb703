/*
 * Turns an alarm broadcast into a shown notification and keeps the notification backup in step.
 * onReceive reads the alarm's fields from the intent extras into a NotificationData and hands it
 * to showNotification. It then either stores the notification again with its fire time moved to
 * the next repeat, or removes it from the backup. showNotification checks the user settings,
 * resolves icons, channel, sound and vibration, and posts under one shared notification id, so a
 * new alarm replaces whatever this receiver showed before.
 */
package com.lorbeza.framework.notification.local;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;

/**
 *
 * AlarmReceiver
 * It receives alarms from the Android system and shows corresponding notifications to the user.
 * To show a notification, it needs to retrieve info about the notification which is set as extra data with the keys:
 * ALARM_TITLE, ALARM_TICKER, ALARM_ID, ALARM_FIRE_TIME
 * If repeat is enabled, the class gets increments the received notification's fire time and stores it.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Extra keys under which the alarm's fields travel in the intent. The sender must use these
     * exact strings, since a missing number or boolean reads back as 0 or false and a missing
     * string as null.
     */
    public static final String TITLE                 = "ALARM_TITLE";
    public static final String SUBTITLE              = "ALARM_SUBTITLE";
    public static final String TICKER_TEXT           = "ALARM_TICKER";
    public static final String ALARM_ID              = "ALARM_ID";
    public static final String FIRE_TIME             = "ALARM_FIRE_TIME";
    public static final String REPEAT_INTERVAL       = "ALARM_REPEAT_INTERVAL";
    public static final String SOUND_ENABLED         = "ALARM_SOUND_ENABLED";
    public static final String SOUND_NAME            = "ALARM_SOUND_NAME";
    public static final String CHANNEL_ID            = "ALARM_CHANNEL_ID";

	/**
	 * Context of the current onReceive call, set before showNotification and the backup calls read
	 * it.
	 */
	private Context m_context;

    public AlarmReceiver() {
    }

	@Override
    public void onReceive(Context context, Intent intent) {

        m_context = context;

        // Retrieve the stored notification from intent.
		NotificationData notification = new NotificationData();
		try {
			// getExtras returns null for an intent without extras, and the resulting exception
			// ends up in the catch below, so nothing is shown or stored.
			Bundle extras = intent.getExtras();
			notification.ticker            = extras.getString(TICKER_TEXT);
			notification.title             = extras.getString(TITLE);
			notification.subTitle          = extras.getString(SUBTITLE);
			notification.repeatInterval    = extras.getLong(REPEAT_INTERVAL);
			notification.fireTime          = extras.getLong(FIRE_TIME);
			notification.alarmId           = extras.getInt(ALARM_ID);
            notification.soundEnabled      = extras.getBoolean(SOUND_ENABLED);
            notification.soundfileName     = extras.getString(SOUND_NAME);
            notification.channelId         = extras.getString(CHANNEL_ID);

            Application.trace("Notification alarm fired: %d", notification.alarmId);

            showNotification(notification);

            // With fireTime 1000, interval 600 and now 2500, the next time becomes 1000 + 600 *
            // (1500 / 600 + 1) = 2800, which overwrites the entry under the same alarm id.
            // One-shot alarms are dropped from the backup so they are not restored again.
            if (notification.isRepeating()) {
                notification.updateFireTimeToNextRepeat();
                NotificationBackupManager.persistNotification(m_context, notification);
            }
            else {
                NotificationBackupManager.unpersistNotification(m_context, notification.alarmId);
            }
		} catch (Exception e) {
            // Any exception from reading extras, showing or persisting ends here and is only
            // traced.
            Application.trace("Notification not shown - Possible reason: missing extras in intent.");
		}
	}

    /**
     * Shows a notification to the user with the values saved in notificationData.
     */
    private final void showNotification(NotificationData notificationData) {

        if (!NotificationSettings.isNotificationEnabled(m_context)) {
            return;
        }

		NotificationManager notificationManager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);

		Resources res = m_context.getResources();
		String packageName = m_context.getPackageName();
		// Icon names are indirect: the string resources ic_type, ic_notif and ic_notif_bar name
		// the resource type and the icon resources, which are then looked up; getIdentifier
		// returns 0 for a name it cannot find.
		String resTypeName = res.getString(res.getIdentifier("ic_type", "string", packageName));
        String iconName = res.getString(res.getIdentifier("ic_notif", "string", packageName));
        String iconBarName = res.getString(res.getIdentifier("ic_notif_bar", "string", packageName));
        int iconId = res.getIdentifier(iconName, resTypeName, packageName);
        int iconBarId = res.getIdentifier(iconBarName, resTypeName, packageName);
		
        // The small icon falls back first to the large icon, then to the resource named by
        // ic_launcher.
        if(iconBarId == 0) {
			if(iconId != 0) {
				iconBarId = iconId;
			}
			else {
    	        String iconDefaultName = res.getString(res.getIdentifier("ic_launcher", "string", packageName));
    			iconBarId = res.getIdentifier(iconDefaultName, resTypeName, packageName);
			}
		}

		Intent notificationIntent = new Intent(m_context, GameActivity.class);
		notificationIntent.putExtra("LocalNotification", true);
		notificationIntent.putExtra("content", notificationData.subTitle);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, whose extras are replaced by those of the latest alarm.
		PendingIntent intent = PendingIntent.getActivity(m_context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Below Android O hasNotificationChannel is always false, so the default channel id is
        // used there.
        String channelId = NotificationSettings.hasNotificationChannel(m_context, notificationData.channelId) ?
                notificationData.channelId :
                NotificationSettings.DEFAULT_CHANNEL_ID;

		NotificationCompat.Builder builder = new NotificationCompat.Builder(m_context, channelId)
	            .setLargeIcon(BitmapFactory.decodeResource(res, iconId))
                .setSmallIcon(iconBarId)
	            .setContentTitle(notificationData.title)
	            .setContentText(notificationData.subTitle)
	            .setWhen(System.currentTimeMillis())
	            .setContentIntent(intent)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);
	            
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(notificationData.subTitle));

        // Lights are always on. Sound needs both the per-notification flag and the global setting:
        // "default" adds the system sound, and any other name is looked up as a raw resource and
        // given as an android.resource URI built from its numeric id.
        int defaults = Notification.DEFAULT_LIGHTS;

        if (notificationData.soundEnabled && NotificationSettings.isSoundEnabled(m_context)) {
            if (notificationData.soundfileName.equals("default")) {
                defaults |= Notification.DEFAULT_SOUND;
            } else {
                Uri soundUri = Uri.parse("android.resource://" +
                        packageName + "/"
                        + res.getIdentifier(notificationData.soundfileName, "raw", packageName));
                builder.setSound(soundUri);
            }
        }

        if (NotificationSettings.isVibrationEnabled(m_context)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        // DEFAULT_SOUND is only added in the "default" case, so a custom sound set above stays in
        // effect.
        builder.setDefaults(defaults);

		notificationManager.notify(LocalNotificationManager.NOTIFICATION_ID, builder.build());
    }
}
