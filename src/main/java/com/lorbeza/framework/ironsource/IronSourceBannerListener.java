package com.lorbeza.framework.ironsource;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.lorbeza.engine.application.Application;

public class IronSourceBannerListener implements LevelPlayBannerListener
{
	/**
	 * Ad info from the latest SDK callback. Every status report takes its network name from it.
	 * After destroyAdInfo it is null and the reported name is empty.
	 */
	AdInfo	mAdInfo;

	/**
	 * Sent to native code as ordinals (EMPTY 0, LOADED 1 … ERROR_SHOW 5), so keep this order.
	 */
	enum	IRONSOURCE_BANNER_STATUS
	{
		IRONSOURCE_BANNER_EMPTY,
		IRONSOURCE_BANNER_LOADED,
		IRONSOURCE_BANNER_PRESENTED,
		IRONSOURCE_BANNER_DISMISSED,
		IRONSOURCE_BANNER_ERROR_LOAD,
		IRONSOURCE_BANNER_ERROR_SHOW
	}

	public AdInfo getAdInfo()
	{
		return mAdInfo;
	}

	public void destroyAdInfo()
	{
		mAdInfo = null;
	}

	/**
	 * The callBanner methods are driven by the manager's showBanner and hideBanner, not by the
	 * SDK. They report the network from the cached ad info.
	 */
	public void callBannerPresentedCallback()
	{
		onBannerStatusCallback( IRONSOURCE_BANNER_STATUS.IRONSOURCE_BANNER_PRESENTED.ordinal(), getAdNetworkName() );
		Application.trace("IronSource banner - presented");
	}

	public void callBannerShowErrorCallback()
	{
		onBannerStatusCallback( IRONSOURCE_BANNER_STATUS.IRONSOURCE_BANNER_ERROR_SHOW.ordinal(), getAdNetworkName() );
		Application.trace("IronSource banner - show - failed");
	}

	public void callBannerDismissedCallback()
	{
		onBannerStatusCallback( IRONSOURCE_BANNER_STATUS.IRONSOURCE_BANNER_DISMISSED.ordinal(), getAdNetworkName() );
		Application.trace("IronSource banner - dismissed");
	}

	/**
	 * Invoked when a banner ad is loaded; keeps its ad info and reports it as loaded
	 */
	@Override
	public void onAdLoaded( AdInfo adInfo )
	{
		// Cache first so the loaded report already carries this ad's network name.
		mAdInfo = adInfo;
		onBannerStatusCallback( IRONSOURCE_BANNER_STATUS.IRONSOURCE_BANNER_LOADED.ordinal(), getAdNetworkName() );
		Application.trace("IronSource banner - loaded");
	}

	/**
	 * Invoked when the banner fails to load
	 */
	@Override
	public void onAdLoadFailed( IronSourceError error )
	{
		onBannerErrorCallback( IRONSOURCE_BANNER_STATUS.IRONSOURCE_BANNER_ERROR_LOAD.ordinal(), error.getErrorMessage(), error.getErrorCode() );
		Application.trace("IronSource banner - load - failed with error: " + error.getErrorMessage() + " - code: " + error.getErrorCode());
	}

	/**
	 * Invoked when the banner is clicked; only traced
	 */
	@Override
	public void onAdClicked( AdInfo adInfo )
	{
		Application.trace("IronSource Banner - clicked");
	}

	/**
	 * Invoked when the banner takes the user out of the application; reported as presented
	 */
	@Override
	public void onAdLeftApplication( AdInfo adInfo )
	{
		mAdInfo = adInfo;
		onBannerStatusCallback( IRONSOURCE_BANNER_STATUS.IRONSOURCE_BANNER_PRESENTED.ordinal(), getAdNetworkName() );
		Application.trace("IronSource banner - full screen - presented");
	}

	/**
	 * Invoked when the banner opens a full screen view; reported as presented
	 */
	@Override
	public void onAdScreenPresented( AdInfo adInfo )
	{
		mAdInfo = adInfo;
		onBannerStatusCallback( IRONSOURCE_BANNER_STATUS.IRONSOURCE_BANNER_PRESENTED.ordinal(), getAdNetworkName() );
		Application.trace("IronSource banner - full screen - presented");
	}

	/**
	 * Invoked when the full screen view of the banner is closed; reported as dismissed
	 */
	@Override
	public void onAdScreenDismissed( AdInfo adInfo )
	{
		mAdInfo = adInfo;
		onBannerStatusCallback( IRONSOURCE_BANNER_STATUS.IRONSOURCE_BANNER_DISMISSED.ordinal(), getAdNetworkName() );
		Application.trace("IronSource banner - full screen - dismissed");
	}

	private String	getAdNetworkName()
	{
		// Empty string when no ad info is cached.
		String adNetworkName = "";		
		if ( getAdInfo() != null )
		{
			adNetworkName = getAdInfo().getAdNetwork();
		}
		return adNetworkName;
	}

	public native void onBannerStatusCallback( int status, String adNetworkName );
	public native void onBannerErrorCallback( int status, String errorDescription, int errorCode );
}
