/*
 * Drives the Airship push integration through the game's Firebase messaging service. Data messages
 * carrying Airship keys are handed to FirebaseMessagingManager, which should post notifications
 * whose tap brings back the running GameActivity with that push's extras. setUp restarts Airship
 * and the wrapper's static readiness for every test. Whether the test idles the main looper before
 * building an UrbanAirship decides if the pending ready callback runs first, and so whether an
 * onReady call reaches Engine. Further tests cover channel and title fallbacks, filtered pushes,
 * tags, named user and push token.
 */
package com.lorbeza.framework.notification.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import com.google.firebase.messaging.RemoteMessage;
import com.lorbeza.R;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.framework.firebase.FirebaseMessagingManager;
import com.lorbeza.framework.notification.local.NotificationSettings;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import com.urbanairship.PrivacyManager;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;
import java.lang.reflect.Field;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(GameTestRunner.class)
public class UrbanAirshipTest {
    private ActivityController<GameActivity> game;
    /**
     * The messaging service that receives FCM messages and new tokens in these tests.
     */
    private FirebaseMessagingManager service;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        game = Robolectric.buildActivity(GameActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(FirebaseMessagingManager.class).create().get();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A new game process: an earlier test's Airship and readiness outlive it in static state,
        // so they are cleared and the app starts again (its ready callback is left pending).
        UAirship.land();
        for (String name : new String[] {"mReady", "mInstanceRetrieved"}) {
            // getDeclaredField looks only at UrbanAirshipBase itself, and because the fields are
            // static, setBoolean takes null for the instance.
            Field field = UrbanAirshipBase.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        // Runs the application's startup again with Airship landed and readiness cleared.
        app.onCreate();
    }

    private Notification push(String... keyValues) {
        // Clears earlier notifications so that get(0) below is whatever this push posted, or
        // nothing.
        manager.cancelAll();
        // keyValues must come in key, value pairs; an odd count overflows the index in the loop.
        RemoteMessage.Builder builder = new RemoteMessage.Builder("1234567890@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) {
            builder.addData(keyValues[i], keyValues[i + 1]);
        }
        // The notification manager is read right after onMessageReceived returns, so posting must
        // happen within the call.
        service.onMessageReceived(builder.build());
        ShadowNotificationManager posted = shadowOf(manager);
        return posted.size() == 0 ? null : posted.getAllNotifications().get(0);
    }

    @Test
    public void readyAirshipShowsPushes() throws Exception {
        UrbanAirship airship = new UrbanAirship();
        // The looper is not idled before the instance is built, so the ready callback finds it and
        // onReady reaches Engine within 2 s.
        assertNotNull(Engine.await("onReady", 2000));
        assertTrue(airship.isReady());

        airship.setPushEnabled(true);
        // The push below names this channel and keeps it; an unknown channel falls back to the
        // default, as pushFallbacksAndFilters shows.
        airship.setupNotificationChannel("promo", "Promotions", "Shop offers", NotificationManager.IMPORTANCE_HIGH);
        Notification n = push(PushMessage.EXTRA_SEND_ID, "send-1", PushMessage.EXTRA_ALERT, "Sale today",
                PushMessage.EXTRA_TITLE, "Shop", PushMessage.EXTRA_NOTIFICATION_CHANNEL, "promo",
                "utm_source", "push", "utm_param", "spring");
        assertEquals("Shop", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sale today", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("promo", n.getChannelId());
        assertEquals(R.drawable.ic_notif_bar, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        // The content intent must target GameActivity, mark itself as a push and carry the utm_
        // values copied from the message data.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("PushNotification", false));
        assertEquals("push", open.getStringExtra("utm_source"));
        assertEquals("spring", open.getStringExtra("utm_param"));
    }

    /** A tap on the notification: Android brings back the running game (singleTop and CLEAR_TOP) with the push's intent. */
    private void tap(Notification n) throws Exception {
        // Robolectric records the started activity instead of routing it, so newIntent below hands
        // the intent to the existing activity.
        n.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, game.get().getPackageManager().getActivityInfo(open.getComponent(), 0).launchMode);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        game.newIntent(open);
    }

    @Test
    public void tappedPushesBringBackTheRunningGameWithTheirOwnData() throws Exception {
        // Idling first lets the pending ready callback run before any UrbanAirship exists.
        ShadowLooper.idleMainLooper();
        new UrbanAirship().setPushEnabled(true);
        // A view added to the game, later used to show that the same activity and view tree
        // survive both taps.
        View banner = new View(game.get());
        game.get().addView(banner);
        Notification guild = push(PushMessage.EXTRA_SEND_ID, "send-5", PushMessage.EXTRA_ALERT, "Guild war tonight",
                PushMessage.EXTRA_NOTIFICATION_TAG, "guild-news", "utm_source", "guild");
        Thread.sleep(5); // the shop push arrives later
        Notification shop = push(PushMessage.EXTRA_SEND_ID, "send-6", PushMessage.EXTRA_ALERT, "Shop sale",
                PushMessage.EXTRA_NOTIFICATION_TAG, "shop", "utm_source", "shop");

        // The newer push is tapped before the older one, and each tap must deliver that push's own
        // content and utm_source, so the two pending intents cannot share extras.
        tap(shop);
        assertEquals("Shop sale", game.get().getIntent().getStringExtra("content"));
        assertEquals("shop", game.get().getIntent().getStringExtra("utm_source"));
        tap(guild);
        assertEquals("Guild war tonight", game.get().getIntent().getStringExtra("content"));
        assertEquals("guild", game.get().getIntent().getStringExtra("utm_source"));
        // The activity was not recreated: it is still the current one, and the banner is still
        // attached to it.
        assertSame(game.get(), ActivityManager.getActivity());
        assertSame(game.get(), banner.getContext());
        assertNotNull(banner.getParent());
    }

    @Test
    public void readyBeforeAnInstanceTellsNoOne() {
        ShadowLooper.idleMainLooper();
        // Airship is already ready when this instance is built, so isReady is true but no onReady
        // call was made.
        UrbanAirship airship = new UrbanAirship();
        ShadowLooper.idleMainLooper();
        assertTrue(airship.isReady());
        assertNull(Engine.last("onReady"));
    }

    @Test
    public void pushFallbacksAndFilters() {
        ShadowLooper.idleMainLooper();
        new UrbanAirship().setPushEnabled(true);
        // An unknown channel and no title fall back to the default channel and the game's name. No
        // utm_source in the data means none on the intent.
        Notification n = push(PushMessage.EXTRA_SEND_ID, "send-2", PushMessage.EXTRA_ALERT, "Come back",
                PushMessage.EXTRA_NOTIFICATION_CHANNEL, "unknown");
        assertEquals(NotificationSettings.DEFAULT_CHANNEL_ID, n.getChannelId());
        assertEquals("Lorbeza Game", n.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(shadowOf(n.contentIntent).getSavedIntent().hasExtra("utm_source"));

        // A push whose data carries an origin key posts nothing, and neither does a message
        // without Airship's keys.
        assertNull(push(PushMessage.EXTRA_SEND_ID, "send-3", PushMessage.EXTRA_ALERT, "New reply", "origin", "helpshift"));
        assertNull(push("alert", "Not from Airship", "title", "Other"));
    }

    @Test
    public void deviceSettings() {
        ShadowLooper.idleMainLooper();
        UrbanAirship airship = new UrbanAirship();
        // The duplicate vip collapses, and addTags keeps the earlier tags, giving three.
        airship.setTags(new String[] {"vip", "fr", "vip"});
        airship.addTags(new String[] {"level-10"});
        assertEquals(Set.of("vip", "fr", "level-10"), UAirship.shared().getChannel().getTags());

        // The named user is still set while the contacts feature is disabled.
        UAirship.shared().getPrivacyManager().disable(PrivacyManager.FEATURE_CONTACTS);
        airship.registerDevice("player-42");
        assertEquals("player-42", UAirship.shared().getContact().getNamedUserId());

        assertEquals(UAirship.shared().getChannel().getId(), airship.getChannelId());
        // nanoTime makes the token differ from any earlier one, so the assertion shows that this
        // call stored it.
        String token = "airship-token-" + System.nanoTime();
        service.onNewToken(token);
        assertEquals(token, airship.getPushToken());
    }
}
