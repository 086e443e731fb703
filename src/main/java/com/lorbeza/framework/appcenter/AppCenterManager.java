/*
 * Starts App Center crash reporting, plus analytics when session tracking is on, and passes the
 * crash dump location to native code. The constructor does all of the setup and registers the
 * object as an activity-state listener, so it needs ActivityManager to already hold an activity.
 * The session flag chosen there decides which App Center services are started and whether resume
 * and pause drive Analytics.
 */
package com.lorbeza.framework.appcenter;

import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.IActivityStateListener;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.utils.async.AppCenterConsumer;

public class AppCenterManager
        implements IActivityStateListener
{
    private String m_appId;
    /**
     * When false, Analytics is never started, so onResume and onPause skip the Analytics calls
     * entirely.
     */
    private boolean m_trackSessionEvents;

    /// Constructor
    public AppCenterManager(String appId, boolean trackSessionEvents)
    {
        m_appId = appId;
        m_trackSessionEvents = trackSessionEvents;

        ActivityManager.addActivityStateListener(this);

        // Set before AppCenter.start so that startup itself logs verbosely in debug builds.
        if (Application.isDebug())
        {
            AppCenter.setLogLevel(android.util.Log.VERBOSE);
        }

        if (m_trackSessionEvents)
        {
            AppCenter.start(ActivityManager.getActivity().getApplication(), m_appId,
                    Analytics.class, Crashes.class);
        } else
        {
            AppCenter.start(ActivityManager.getActivity().getApplication(), m_appId,
                    Crashes.class);
        }
    }

    @Override
    public void onRestart()
    {
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onResume()
    {
        if (m_trackSessionEvents)
        {
            Analytics.resume();
        }
    }

    @Override
    public void onPause()
    {
        if (m_trackSessionEvents)
        {
            Analytics.pause();
        }
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public void onRecreate()
    {
    }

    public void setUserId(String userId)
    {
        AppCenter.setUserId(userId);
    }

    /**
     * Returns at once. The native handler is set up later, when the asynchronous lookup completes,
     * and not at all if the lookup yields null.
     */
    public void setupNativeCrashHandler()
    {
        // Hand the minidump directory to the native crash handler once it is known
        Crashes.getMinidumpDirectory().thenAccept(
                new AppCenterConsumer<String>()
                {
                    @Override
                    public void accept(String minidumpDirectory)
                    {
                        if(minidumpDirectory != null)
                        {
                            setupNativeCrashHandler(minidumpDirectory);
                        }
                    }
                }
        );
    }

    public void generateTestCrash()
    {
        Crashes.generateTestCrash();
    }

    /**
     * Implemented in native code; it only ever receives the non-null directory from the
     * asynchronous lookup above.
     */
    public native void setupNativeCrashHandler(String minidumpDirectory);
}
