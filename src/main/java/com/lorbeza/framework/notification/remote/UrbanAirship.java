/*
 * Push setup entry point for the Firebase build: it enables the notification provider component,
 * registers a Firebase listener, then starts Airship. useFirebaseListener always reports true.
 */
package com.lorbeza.framework.notification.remote;

import com.lorbeza.engine.application.Application;

public class UrbanAirship extends UrbanAirshipBase
{
	private static UrbanAirshipFirebaseListener mListener;

	public static void initialize(android.app.Application initialisedApplication)
	{
		initReceiver(initialisedApplication);
		mListener = new UrbanAirshipFirebaseListener();
		initPushService(initialisedApplication);
	}

	public static boolean useFirebaseListener()
	{
		return true;
	}

	UrbanAirship()
	{
		Application.trace("UrbanAirship-FCM");
	}
}
