/*
 * Turns rewarded video events from the mediation SDK into calls on three native callbacks.
 * Availability, open and close become integer statuses with the ad network name. A reward passes
 * its name and amount, and a show failure passes the error message and code. Clicks are only
 * traced.
 */
package com.lorbeza.framework.ironsource;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.lorbeza.engine.application.Application;

public class IronSourceRewardedVideoListener implements LevelPlayRewardedVideoListener
{
	/**
	 * Sent to native code by ordinal, so reordering changes the meaning: UNAVAILABLE is 0,
	 * AVAILABLE 1, OPENED 2 and CLOSED 3. This class never sends COMPLETED or ERROR, because
	 * errors use their own callback.
	 */
	enum	IRONSOURCE_STATUS
	{
		IRONSOURCE_REWARDED_VIDEO_UNAVAILABLE,
		IRONSOURCE_REWARDED_VIDEO_AVAILABLE,
		IRONSOURCE_REWARDED_VIDEO_OPENED,
		IRONSOURCE_REWARDED_VIDEO_CLOSED,
		IRONSOURCE_REWARDED_VIDEO_COMPLETED,
		IRONSOURCE_REWARDED_VIDEO_ERROR
	}

	@Override
	public void onAdAvailable( AdInfo adInfo )
	{
		onRewardedVideoStatusCallback( IRONSOURCE_STATUS.IRONSOURCE_REWARDED_VIDEO_AVAILABLE.ordinal(), adInfo.getAdNetwork() );
		Application.trace( "IronSource rewarded video - available: true" );
	}

	@Override
	public void onAdUnavailable()
	{
		// No AdInfo is given when no ad is available, so the network name is sent empty.
		onRewardedVideoStatusCallback( IRONSOURCE_STATUS.IRONSOURCE_REWARDED_VIDEO_UNAVAILABLE.ordinal(), "" );
		Application.trace( "IronSource rewarded video - available: false" );
	}

	@Override
	public void onAdOpened( AdInfo adInfo )
	{
		onRewardedVideoStatusCallback( IRONSOURCE_STATUS.IRONSOURCE_REWARDED_VIDEO_OPENED.ordinal(), adInfo.getAdNetwork() );
		Application.trace( "IronSource rewarded video - opened" );
	}

	@Override
	public void onAdClosed( AdInfo adInfo )
	{
		onRewardedVideoStatusCallback( IRONSOURCE_STATUS.IRONSOURCE_REWARDED_VIDEO_CLOSED.ordinal(), adInfo.getAdNetwork() );
		Application.trace( "IronSource rewarded video - closed" );
	}

	@Override
	public void onAdClicked( Placement placement, AdInfo adInfo )
	{
		Application.trace( "IronSource " + adInfo.getAdUnit() + " - clicked" );
	}

	@Override
	public void onAdRewarded( Placement placement, AdInfo adInfo )
	{
		// With a placement, its reward name and amount are passed on. A null placement still
		// reports a reward, as an empty name and amount 0, so native code is told about the reward
		// either way.
		if ( placement != null )
		{
			onRewardedVideoRewardCallback( placement.getRewardName(), placement.getRewardAmount(), adInfo.getAdNetwork() );
			Application.trace( "IronSource rewarded video - reward granted: " + placement.getRewardName() + " - amount: " + placement.getRewardAmount() );
		}
		else
		{
			onRewardedVideoRewardCallback( "", 0, adInfo.getAdNetwork() );
			Application.trace( "IronSource rewarded video - reward granted: null placement" );
		}
	}

	@Override
	public void onAdShowFailed( IronSourceError error, AdInfo adInfo )
	{
		// Unlike the other callbacks, this one carries no status integer.
		onRewardedVideoErrorCallback( error.getErrorMessage(), error.getErrorCode(), adInfo.getAdNetwork() );
		Application.trace( "IronSource rewarded video - show - failed with error: " + error.getErrorMessage() + " - code: " + error.getErrorCode() );
	}

	public native void	onRewardedVideoStatusCallback( int status, String adNetwork );
	public native void 	onRewardedVideoRewardCallback( String actionName, int amount, String adNetwork );
	public native void 	onRewardedVideoErrorCallback( String errorDescription, int errorCode, String adNetwork );
}
