/*
 * Checks LocalNotificationManager end to end on Robolectric. Scheduling sets an RTC alarm and a
 * backup entry keyed by the notification id. Firing the alarm posts the notification and moves or
 * removes that entry, while cancelling, restoring after a reboot and channel management keep
 * alarms and backup in step. Each test schedules through the manager, then reads the shadow alarm
 * and notification managers and the backup to see the result.
 */
package com.lorbeza.framework.notification.local;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.lorbeza.R;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import java.util.List;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(GameTestRunner.class)
public class LocalNotificationManagerTest {
    private GameActivity activity;
    private LocalNotificationManager manager;
    /**
     * Shadows of the system services, read to see scheduled alarms and posted notifications.
     */
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        manager = new LocalNotificationManager();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The alarm goes off: its broadcast reaches the manifest's AlarmReceiver. */
    private void fire(ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // The receiver runs on the main looper, so the looper is idled before the test looks for
        // the notification.
        ShadowLooper.idleMainLooper();
    }

    private NotificationData backup(int id) {
        // Reads the backup stored under the id as a string; null means there is no entry.
        return NotificationBackupManager.getNotificationFromBackup(activity, Integer.toString(id));
    }

    @Test
    public void scheduledNotificationFiresOnItsChannel() {
        manager.setupNotificationChannel("events", "Events", "Game events", NotificationManager.IMPORTANCE_HIGH);
        long now = System.currentTimeMillis();
        // Id 7, a 60 s delay and no repeat, so the alarm should trigger at about now + 60 000 ms.
        manager.scheduleNotification("Chest ready", "Open it now", "chest", 7, true, "default", "events", 60, 0);

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // Allows 1 s of slack for the time between reading now and scheduling.
        assertEquals(now + 60000, alarm.triggerAtTime, 1000);
        assertEquals(0, alarm.interval);
        // The backup holds the exact trigger time, which restore uses later.
        assertEquals(alarm.triggerAtTime, backup(7).fireTime);

        fire(alarm);
        Notification n = notifications.getNotification(LocalNotificationManager.NOTIFICATION_ID);
        assertEquals("Chest ready", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open it now", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("events", n.getChannelId());
        assertEquals(R.drawable.ic_notif_bar, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        // A one-shot notification's backup entry is gone once it has fired.
        assertNull(backup(7));
    }

    @Test
    public void repeatingNotificationTakesDefaultsAndMovesOn() {
        // first slot 4000 s ago: the alarm is delivered late, as RTC alarms are on a sleeping device
        manager.scheduleNotification("", "Daily gift", "gift", 8, true, "default", "missing", -4000, 3600);
        // An interval of 3600 s becomes a repeating alarm of 3 600 000 ms.
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(3600000, alarm.interval);
        long first = backup(8).fireTime;

        fire(alarm);
        Notification n = notifications.getNotification(LocalNotificationManager.NOTIFICATION_ID);
        // The empty title falls back to the game's name, and the unknown channel "missing" falls
        // back to the default channel.
        assertEquals("Lorbeza Game", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(NotificationSettings.DEFAULT_CHANNEL_ID, n.getChannelId());
        // The backup moves to the next slot still in the future. With first = now − 4 000 000 ms,
        // first + 3 600 000 is now − 400 000, still past, so the entry lands on first + 7 200 000,
        // about now + 3 200 000.
        assertEquals(first + 2 * 3600000, backup(8).fireTime);
    }

    @Test
    public void nothingShowsWhileDisabled() {
        manager.setNotificationEnabled(false);
        // Scheduled with a 1 s delay while notifications are disabled; firing posts nothing and
        // leaves no backup for id 9.
        manager.scheduleNotification("Off", "Hidden", "off", 9, true, "default", "events", 1, 0);
        fire(alarms.peekNextScheduledAlarm());
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertNull(backup(9));
    }

    @Test
    public void cancelByFlagAndId() {
        // Ids 1 and 4 are one-shot; 2 and 3 repeat every 600 s and 900 s.
        manager.scheduleNotification("A", "a", "a", 1, true, "default", "events", 60, 0);
        manager.scheduleNotification("B", "b", "b", 2, true, "default", "events", 60, 600);
        manager.scheduleNotification("C", "c", "c", 3, true, "default", "events", 60, 900);
        manager.scheduleNotification("D", "d", "d", 4, true, "default", "events", 60, 0);

        manager.cancelNotification(4);
        assertEquals(3, alarms.getScheduledAlarms().size());
        // Cancelling one id removes both its alarm and its backup entry.
        assertNull(backup(4));

        manager.cancelAllNotifications(1); // unsupported: only traced
        assertEquals(3, alarms.getScheduledAlarms().size());

        // Flag 2 removes the repeating alarms 2 and 3 and their backups, leaving only one-shot id
        // 1. Each alarm's intent action is its id as a string.
        manager.cancelAllNotifications(2);
        List<ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals("1", shadowOf(left.get(0).operation).getSavedIntent().getAction());
        assertEquals(Set.of("1"), NotificationBackupManager.getAlarmIdsInBackup(activity));

        // Flag 0 clears every remaining alarm and backup entry.
        manager.cancelAllNotifications(0);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(NotificationBackupManager.getAlarmIdsInBackup(activity).isEmpty());
    }

    @Test
    public void restoreSchedulesTheBackup() {
        // One repeating and one one-shot entry are backed up before the alarms are dropped.
        manager.scheduleNotification("R", "repeat", "r", 11, true, "default", "events", 60, 600);
        manager.scheduleNotification("O", "once", "o", 12, true, "default", "events", 120, 0);
        ShadowAlarmManager.reset(); // a reboot drops the alarms, the backup stays

        NotificationBackupManager.restoreNotificationsFromBackup(activity);
        List<ScheduledAlarm> restored = alarms.getScheduledAlarms();
        assertEquals(2, restored.size());
        for (ScheduledAlarm a : restored) {
            // Each restored alarm's action names its id, which matches it to its backup entry; it
            // must keep that entry's trigger time and interval.
            NotificationData d = backup(Integer.parseInt(shadowOf(a.operation).getSavedIntent().getAction()));
            assertEquals(d.fireTime, a.triggerAtTime);
            assertEquals(d.repeatInterval, a.interval);
        }
    }

    @Test
    public void channelsSetUpCheckedAndDeleted() {
        // The default channel exists before any setup.
        assertTrue(manager.hasNotificationChannel(NotificationSettings.DEFAULT_CHANNEL_ID));
        manager.setupNotificationChannel("news", "News", "Game news", NotificationManager.IMPORTANCE_LOW);
        assertTrue(manager.hasNotificationChannel("news"));
        manager.deleteNotificationChannel("news");
        // Deleting the default channel has no effect, since it still exists afterwards, while news
        // is gone.
        manager.deleteNotificationChannel(NotificationSettings.DEFAULT_CHANNEL_ID);
        assertFalse(manager.hasNotificationChannel("news"));
        assertTrue(manager.hasNotificationChannel(NotificationSettings.DEFAULT_CHANNEL_ID));
    }
}
