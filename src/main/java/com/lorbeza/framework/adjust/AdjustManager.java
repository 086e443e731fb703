/*
 * Reports attribution events to the Adjust SDK and keeps its session lifecycle in step with the
 * app. initAdjust must run first. It picks the production or sandbox environment, attaches
 * accountId and judiId as session callback parameters, starts the SDK and hooks Activity lifecycle
 * events so that resume and pause keep reaching Adjust. The sendEvent overloads and
 * sendTransaction each build one AdjustEvent from a token, add revenue or purchase data, and track
 * it.
 */
package com.lorbeza.framework.adjust;

import android.app.Activity;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;

public class AdjustManager
{
	public AdjustManager()
	{
		Application.trace("AdjustManager.<init>()");
	}

	public void sendEvent(String eventToken)
	{
		Application.trace("AdjustManager.sendEvent %s", eventToken);

		AdjustEvent event = new AdjustEvent(eventToken);
		Adjust.trackEvent(event);
	}

	public void sendEvent(String eventToken, double currencyAmount, String currencyCode)
	{
		Application.trace("AdjustManager.sendEvent %s - with revenue", eventToken);
		AdjustEvent event = new AdjustEvent(eventToken);
		event.setRevenue(currencyAmount, currencyCode);
		Adjust.trackEvent(event);
	}

	/**
	 * Puts the revenue fields of the revenue overload plus the store product id and purchase token
	 * on a single tracked event.
	 */
	public void sendTransaction(String eventToken, String productId, String purchaseToken,
	                            double currencyAmount, String currencyCode)
	{
		AdjustEvent event = new AdjustEvent(eventToken);
		event.setRevenue(currencyAmount, currencyCode);
		event.setProductId(productId);
		event.setPurchaseToken(purchaseToken);
		Adjust.trackEvent(event);
	}

	public void initAdjust(boolean isProduction, String appToken, String accountId, String judiId)
	{
		GameActivity activity = ActivityManager.getActivity();

		String environment = isProduction ? AdjustConfig.ENVIRONMENT_PRODUCTION
		                                  : AdjustConfig.ENVIRONMENT_SANDBOX;
		AdjustConfig config = new AdjustConfig(activity.getApplication(), appToken, environment);

		// Only sandbox runs switch the SDK to verbose logging; production keeps the SDK default.
		if (isProduction == false)
		{
			config.setLogLevel(LogLevel.VERBOSE);
		}

		// These parameters are added before onCreate, so they are already set when the SDK starts.
		Adjust.addSessionCallbackParameter("accountId", accountId);
		Adjust.addSessionCallbackParameter("judi", judiId);

		Adjust.onCreate(config);

		// Registering the callbacks only covers later resume and pause events, so the resume
		// already under way is reported by the direct onResume call below. Without that call,
		// Adjust would not see a resume until the next one.
		activity.getApplication().registerActivityLifecycleCallbacks(
		    new AdjustLifecycleCallbacks());

		Adjust.onResume();
	}

	public String getId()
	{
		return Adjust.getAdid();
	}

	public void gdprForgetMe()
	{
		Adjust.gdprForgetMe(ActivityManager.getActivity());
	}

	public void disableThirdPartySharing()
	{
		Adjust.disableThirdPartySharing(ActivityManager.getActivity());
	}

	/**
	 * Forwards only the resume and pause of every activity in the application to Adjust and
	 * ignores the other lifecycle events.
	 */
	private static final class AdjustLifecycleCallbacks
	    implements android.app.Application.ActivityLifecycleCallbacks
	{
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState)
		{
		}

		@Override
		public void onActivityResumed(Activity activity)
		{
			Adjust.onResume();
		}

		@Override
		public void onActivityPaused(Activity activity)
		{
			Adjust.onPause();
		}

		@Override
		public void onActivityStarted(Activity activity)
		{

		}

		@Override
		public void onActivityStopped(Activity activity)
		{

		}

		@Override
		public void onActivityDestroyed(Activity activity)
		{

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState)
		{

		}
	}
}
