/*
 * Fetches the advertising ID and limit-ad-tracking flag from Google Play services on a background
 * thread, and makes the getters wait for that thread before reading the shared m_advertising
 * fields. The base constructor calls prefetchAdvertisingInfo, so the thread is already running
 * when this constructor's body logs its trace.
 */
package com.lorbeza.engine.application;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * **************************************************************************
 * HardwareProfilerBase implementation, using Google services (Google Play by default)
 * Use ::prefetchAdvertisingInfo method to prefetch advertising informations (advertising ID).
 ******************************************************************************
 */

public class HardwareProfiler extends HardwareProfilerBase
{
	/**
	 * Constructor.
	 */
	public HardwareProfiler()
	{
		super();
        Application.trace("Initialize HardwareProfiler : Google");
	}

	/**
	 * Get advertising id runner.
	 */
	private class AdvertisingInfoRunnable implements Runnable
	{
		@Override
		public void run()
		{
            AdvertisingIdClient.Info idInfo = null;

            try
            {
                // getAdvertisingIdInfo blocks, so it runs here on the worker thread; on any
                // exception m_advertising keeps the values it had before.
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(ActivityManager.getActivity());
                m_advertising.id = idInfo.getId();
                m_advertising.limitedAdTracking = idInfo.isLimitAdTrackingEnabled();
                Application.trace("HardwareProfiler - Advertising Id: (%s)", m_advertising.id);
            } catch (IOException e)
            {
                Application.trace("HardwareProfiler - Connection to Google Play Services failed.");
            } catch (GooglePlayServicesNotAvailableException e)
            {
                Application.trace("HardwareProfiler - Google Play is not installed on this device (or not available entirely).");
            } catch (GooglePlayServicesRepairableException e)
            {
                Application.trace("HardwareProfiler - Recoverable error connecting to Google Play services (try later).");
            } catch (Exception e)
            {
                e.printStackTrace();
            }
		}
	}

	// Private members
	private Thread m_advertisingGetter;

	/**
	 * Prefetch advertising informations (advertising id).
	 */
	@Override
	public final void prefetchAdvertisingInfo()
	{
        AdvertisingInfoRunnable getAdvertisingRunnable = new AdvertisingInfoRunnable();
        m_advertisingGetter = new Thread(getAdvertisingRunnable);
        m_advertisingGetter.start();
	}

	/**
	 * Returns advertising id.
	 */
	@Override
	public final String getAdvertisingId()
	{
        // join waits for the fetch to finish; once the thread has ended it returns at once, so
        // repeated calls cost little. If the wait is interrupted, the current and possibly unset
        // id is returned.
        if (m_advertisingGetter != null)
        {
            try
            {
                m_advertisingGetter.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

		return m_advertising.id;
	}

	/**
	 * Returns true if advertising tracking is limited.
	 */
	@Override
	public final boolean hasLimitedAdTracking()
	{
        // Same wait as getAdvertisingId, so the flag is read only after the fetch thread ends,
        // unless the wait is interrupted.
        if (m_advertisingGetter != null)
        {
            try
            {
                m_advertisingGetter.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

		return m_advertising.limitedAdTracking;
	}
}
