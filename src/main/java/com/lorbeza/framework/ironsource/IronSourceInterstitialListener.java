/*
 * Turns interstitial ad events from the mediation SDK into integer statuses for native code.
 * Ready, opened and closed go through the status callback with the ad network name. Load and show
 * failures go through the error callback with the message and code. Clicks and successful shows
 * are only traced.
 */
package com.lorbeza.framework.ironsource;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.lorbeza.engine.application.Application;

public class IronSourceInterstitialListener implements LevelPlayInterstitialListener
{
	/**
	 * Passed to native code by ordinal, so reordering changes the meaning: EMPTY is 0, READY 1,
	 * OPENED 2, CLOSED 3, ERROR_LOAD 4 and ERROR_SHOW 5. This class never sends EMPTY.
	 */
	enum	IRONSOURCE_IAD_STATUS
	{
		IRONSOURCE_INTERSTITIAL_EMPTY,
		IRONSOURCE_INTERSTITIAL_READY,
		IRONSOURCE_INTERSTITIAL_OPENED,
		IRONSOURCE_INTERSTITIAL_CLOSED,
		IRONSOURCE_INTERSTITIAL_ERROR_LOAD,
		IRONSOURCE_INTERSTITIAL_ERROR_SHOW
	}

	@Override
	public void onAdReady( AdInfo adInfo )
	{
		onInterstitialStatusCallback( IRONSOURCE_IAD_STATUS.IRONSOURCE_INTERSTITIAL_READY.ordinal(), adInfo.getAdNetwork() );
		Application.trace( "IronSource interstitial - ready" );
	}

	@Override
	public void onAdLoadFailed( IronSourceError ironSourceError )
	{
		// A load failure carries no AdInfo, so the network name is sent as an empty string.
		onInterstitialErrorCallback( IRONSOURCE_IAD_STATUS.IRONSOURCE_INTERSTITIAL_ERROR_LOAD.ordinal(), ironSourceError.getErrorMessage(), ironSourceError.getErrorCode(), "" );
		Application.trace( "IronSource interstitial - load - failed with error: " + ironSourceError.getErrorMessage() + " - code: " + ironSourceError.getErrorCode() );
	}

	@Override
	public void onAdOpened( AdInfo adInfo )
	{
		onInterstitialStatusCallback( IRONSOURCE_IAD_STATUS.IRONSOURCE_INTERSTITIAL_OPENED.ordinal(), adInfo.getAdNetwork() );
		Application.trace( "IronSource interstitial - opened" );
	}

	@Override
	public void onAdShowSucceeded( AdInfo adInfo )
	{
		// Not reported to native code; the OPENED status from onAdOpened is the event that is
		// forwarded.
		Application.trace( "IronSource interstitial - show succeeded" );
	}

	@Override
	public void onAdShowFailed( IronSourceError ironSourceError, AdInfo adInfo )
	{
		onInterstitialErrorCallback( IRONSOURCE_IAD_STATUS.IRONSOURCE_INTERSTITIAL_ERROR_SHOW.ordinal(), ironSourceError.getErrorMessage(), ironSourceError.getErrorCode(), adInfo.getAdNetwork() );
		Application.trace( "IronSource interstitial - show - failed with error: " + ironSourceError.getErrorMessage() + " - code: " + ironSourceError.getErrorCode() );
	}

	@Override
	public void onAdClicked( AdInfo adInfo )
	{
		Application.trace( "IronSource " + adInfo.getAdUnit() + " - clicked" );
	}

	@Override
	public void onAdClosed( AdInfo adInfo )
	{
		onInterstitialStatusCallback( IRONSOURCE_IAD_STATUS.IRONSOURCE_INTERSTITIAL_CLOSED.ordinal(), adInfo.getAdNetwork() );
		Application.trace( "IronSource interstitial - closed" );
	}

	/**
	 * Both callbacks are implemented in native code.
	 */
	public native void onInterstitialStatusCallback( int status, String adNetwork );
	public native void onInterstitialErrorCallback( int status, String errorDescription, int errorCode, String adNetwork );
}
