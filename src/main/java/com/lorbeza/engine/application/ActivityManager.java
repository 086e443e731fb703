package com.lorbeza.engine.application;

import java.util.ArrayList;
import java.util.List;

/** ****************************************************************************
 * Keeps the current GameActivity and the listeners of its state.
 *******************************************************************************
 */
public class ActivityManager
{
	private static GameActivity s_activity;
	private static final List<IActivityStateListener> s_listeners = new ArrayList<IActivityStateListener>();

	public static GameActivity getActivity()
	{
		return s_activity;
	}

	static void setActivity(GameActivity activity)
	{
		s_activity = activity;
	}

	public static synchronized void addActivityStateListener(IActivityStateListener listener)
	{
		if (!s_listeners.contains(listener))
			s_listeners.add(listener);
	}

	public static synchronized void removeActivityStateListener(IActivityStateListener listener)
	{
		s_listeners.remove(listener);
	}

	/**
	 * A copy, so that a listener may add or remove listeners while it is told.
	 */
	static synchronized List<IActivityStateListener> getActivityStateListeners()
	{
		return new ArrayList<IActivityStateListener>(s_listeners);
	}
}
