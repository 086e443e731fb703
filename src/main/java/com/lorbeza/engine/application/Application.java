package com.lorbeza.engine.application;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** ****************************************************************************
 * Engine-wide helpers: tracing, the UI thread and the build's debug flag.
 *******************************************************************************
 */
public class Application
{
	private static final String TAG = "LorbezaSDK";

	/**
	 * Formats only when arguments are given, so traced text may hold '%'.
	 */
	public static void trace(String format, Object... args)
	{
		Log.d(TAG, args.length == 0 ? format : String.format(format, args));
	}

	/**
	 * Runs r at once on the UI thread, else posts it there.
	 */
	public static void runInUiThread(Runnable r)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			getHandler().post(r);
	}

	/**
	 * Returns a handler on the UI thread.
	 */
	public static Handler getHandler()
	{
		return new Handler(Looper.getMainLooper());
	}

	/**
	 * True when the application is debuggable.
	 */
	public static boolean isDebug()
	{
		return (ActivityManager.getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
