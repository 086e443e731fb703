/*
 * Tests that AppCenterManager starts App Center with Crashes, with or without Analytics, and
 * passes the minidump directory to the engine's native crash handler. setUp clears the SDK
 * singletons through their private unsetInstance method and removes all networks before building
 * the activity. The SDK's debug log, read back through ShadowLog, shows what the analytics channel
 * did. The second constructor argument decides whether Analytics starts.
 */
package com.lorbeza.framework.appcenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.util.Log;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.utils.context.UserIdContext;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(GameTestRunner.class)
public class AppCenterManagerTest {
    // The SDK's crash handlers end the process on an uncaught exception: the JVM's own comes back after.
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
    private ActivityController<GameActivity> controller;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        // A new process for the SDK (its singletons are static), on a device without network.
        for (Class<?> c : new Class<?>[] {AppCenter.class, Analytics.class, Crashes.class}) {
            // unsetInstance is private and static, hence setAccessible and a null receiver.
            Method unset = c.getDeclaredMethod("unsetInstance");
            unset.setAccessible(true);
            unset.invoke(null);
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).clearAllNetworks();
        // Must be set before the activity starts the SDK, or the pause and resume lines are never
        // logged.
        AppCenter.setLogLevel(Log.DEBUG); // its debug log tells what reaches the channel
        controller = Robolectric.buildActivity(GameActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Puts back the handler taken at construction.
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    private static boolean logged(String text) {
        // True when any App Center log line contains the text.
        return ShadowLog.getLogsForTag(AppCenter.LOG_TAG).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void startsWithAnalyticsAndCrashesAndHandsOnTheMinidumpDirectory() throws Exception {
        // With true, Analytics starts alongside Crashes.
        AppCenterManager manager = new AppCenterManager("app-secret-1", true);
        // isEnabled returns a future; get blocks until the SDK's thread answers.
        assertTrue(Analytics.isEnabled().get());
        assertTrue(Crashes.isEnabled().get());

        controller.pause().resume();
        AppCenter.isEnabled().get(); // the SDK's thread has run what was posted before
        assertTrue(logged("pauseGroup(group_analytics)"));
        assertTrue(logged("resumeGroup(group_analytics)"));

        manager.setUserId("player-7");
        // The user id ends up in the SDK's UserIdContext.
        assertEquals("player-7", UserIdContext.getInstance().getUserId());

        manager.setupNativeCrashHandler();
        // The directory reaches the engine asynchronously, so the call is awaited for up to 5
        // seconds.
        Engine.Call call = Engine.await("setupNativeCrashHandler", 5000);
        assertNotNull(call);
        // The engine's first argument is the same directory Crashes reports.
        assertEquals(Crashes.getMinidumpDirectory().get(), call.arg(0));
    }

    @Test
    public void withoutSessionEventsOnlyCrashesRunsAndNoDirectoryWhenCrashesIsOff() throws Exception {
        AppCenterManager manager = new AppCenterManager("app-secret-2", false);
        controller.pause().resume();
        assertTrue(Crashes.isEnabled().get());
        // No analytics log line at all: with false, Analytics never joins the channel.
        assertFalse(logged("Analytics"));
        assertFalse(Analytics.isEnabled().get());

        // With Crashes off, the handler setup passes no directory: the engine call is still absent
        // after 300 ms.
        Crashes.setEnabled(false).get();
        try {
            manager.setupNativeCrashHandler();
            Crashes.isEnabled().get();
            assertNull(Engine.await("setupNativeCrashHandler", 300));
        } finally {
            // Turns Crashes back on even if an assertion above fails.
            Crashes.setEnabled(true).get();
        }
    }
}
