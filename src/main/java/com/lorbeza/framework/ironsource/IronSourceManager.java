/*
 * Wraps the IronSource mediation and AdQuality SDKs behind one object that owns one listener per
 * ad format and the banner views. Calls are expected in order: configure decides whether AdQuality
 * is used by creating its config builder, optional setters follow, and init registers listeners,
 * starts mediation and, when the builder exists, starts AdQuality. Banners are created hidden
 * inside a frame added to the activity, then shown or hidden by toggling that frame. As an
 * activity state listener it forwards resume and pause to the SDK and removes the banner on
 * destroy.
 */
package com.lorbeza.framework.ironsource;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityCustomMediationRevenue;
import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.HconfHelper;
import com.lorbeza.engine.application.IActivityStateListener;

public class IronSourceManager implements IActivityStateListener
{
	private final static int IRONSOURCE_BANNER_SIZE_STANDARD = 0;
	private final static int IRONSOURCE_BANNER_SIZE_LARGE = 1;
	private final static int IRONSOURCE_BANNER_SIZE_RECTANGLE = 2;
	private final static int IRONSOURCE_BANNER_SIZE_SMART = 3;

	/**
	 * Container frame added to the activity. It is kept across loadBanner calls and cleared only
	 * by destroyBanner.
	 */
	private FrameLayout	mBannerParentLayout = null;
	private IronSourceBannerLayout mIronSourceBannerLayout = null;
	/**
	 * Non-null only after configure has run with AdQuality enabled. Every AdQuality step checks
	 * it, so it also acts as the switch for AdQuality.
	 */
	private ISAdQualityConfig.Builder mAdQualityConfigBuilder = null;
	private IronSourceRewardedVideoListener mRewardedVideoListener = null;
	private IronSourceInterstitialListener mInterstitialListener = null;
	private IronSourceBannerListener mBannerListener = null;
	private IronSourceAdQualityListener mAdQualityListener = null;
	private IronSourceImpressionDataListener mImpressionDataListener = null;

	public IronSourceManager()
	{
		mRewardedVideoListener = new IronSourceRewardedVideoListener();
		mInterstitialListener = new IronSourceInterstitialListener();
		mBannerListener = new IronSourceBannerListener();
		mAdQualityListener = new IronSourceAdQualityListener();
		mImpressionDataListener = new IronSourceImpressionDataListener();

		// Registers for activity lifecycle callbacks, which invoke onResume, onPause and onDestroy
		// below.
		ActivityManager.addActivityStateListener( this );
	}

	public void		configure( boolean enableAdQuality,
							   boolean shouldTrackNetworkState,
							   boolean enableTestMode )
	{
		// Create the AdQuality configuration builder
		if ( enableAdQuality == true )
		{
			mAdQualityConfigBuilder = new ISAdQualityConfig.Builder();
		}

		// Integration validation runs in test mode whether or not AdQuality is enabled. Only the
		// AdQuality test mode and debug log settings depend on the builder.
		if ( enableTestMode == true )
		{
			IntegrationHelper.validateIntegration( ActivityManager.getActivity() );
			if ( mAdQualityConfigBuilder != null )
			{
				// Config Test Mode in TestMode
				mAdQualityConfigBuilder.setTestMode( true );
				mAdQualityConfigBuilder.setLogLevel(ISAdQualityLogLevel.DEBUG );
			}
		}

		// Set whether or not to track the reachability of the SDK Network.
		IronSource.shouldTrackNetworkState( ActivityManager.getActivity().getApplicationContext(), shouldTrackNetworkState );
	}

	public void		setUserId( final String userId )
	{
		if ( !TextUtils.isEmpty( userId ) )
		{
			IronSource.setUserId( userId );
			// Sets the id on the builder, for a later build in init, and also on the AdQuality
			// instance through changeUserId.
			if ( mAdQualityConfigBuilder != null )
			{
				mAdQualityConfigBuilder.setUserId( userId );
				IronSourceAdQuality.getInstance().changeUserId( userId );
			}
		}
	}
		
	public void		setGDPRConsent( boolean consent )
	{
		IronSource.setConsent( consent );
	}

	public void		setCCPAOptedOut( boolean optedOut )
	{
		IronSource.setMetaData( "do_not_sell", optedOut ? "true" : "false" );
	}

	public void		setMetaData( String key, boolean value )
	{
		IronSource.setMetaData( key, value ? "true" : "false" );
	}

	public void		useClientSideCallbacks( boolean enable )
	{
		SupersonicConfig.getConfigObj().setClientSideCallbacks(enable);
	}
		
	public void		init( final String userId )
	{
		// Rewarded video, interstitial and impression listeners are registered before
		// IronSource.init. The banner listener is attached to each banner layout in loadBanner
		// instead.
		IronSource.setLevelPlayRewardedVideoListener( mRewardedVideoListener );
		IronSource.setLevelPlayInterstitialListener( mInterstitialListener );
		IronSource.addImpressionDataListener( mImpressionDataListener );
		
		if ( !TextUtils.isEmpty( userId ) )
		{
			IronSource.setUserId(userId);
			if ( mAdQualityConfigBuilder != null )
			{
				mAdQualityConfigBuilder.setUserId( userId );
			}
		}

		// The app key is read from the network configuration and reused for both SDK
		// initializations.
		String appKey = HconfHelper.readNetwork( "ironsource app key" );
		IronSource.init( ActivityManager.getActivity(), appKey );
		
		if ( mAdQualityConfigBuilder != null )
		{
			mAdQualityConfigBuilder.setAdQualityInitListener( mAdQualityListener );
			ISAdQualityConfig config = mAdQualityConfigBuilder.build();
			IronSourceAdQuality.getInstance().initialize( ActivityManager.getActivity(), appKey, config );
		}
	}

	public boolean isRewardedVideoAvailable()
	{
		return IronSource.isRewardedVideoAvailable();
	}

	public boolean isRewardedVideoPlacementCapped( String placementName )
	{
		return IronSource.isRewardedVideoPlacementCapped( placementName );
	}

	public void		showRewardedVideo( String loc, String dynamicUserId )
	{
		// The dynamic id is set on each show call just before showing; an empty or null id makes
		// no call.
		if ( !TextUtils.isEmpty( dynamicUserId ) )
		{
			IronSource.setDynamicUserId( dynamicUserId );
		}

		IronSource.showRewardedVideo( loc );
	}

	public void 	loadInterstitial()
	{
		IronSource.loadInterstitial();
	}

	public boolean isInterstitialReady()
	{
		return IronSource.isInterstitialReady();
	}

	public boolean isInterstitialPlacementCapped( String placementName )
	{
		return IronSource.isInterstitialPlacementCapped( placementName );
	}

	public void showInterstitial( String loc )
	{
		IronSource.showInterstitial( loc );
	}

	private ISBannerSize	getBannerSize( int size )
	{
		// Maps the engine's size code to an SDK size. The codes 0, 1 and 2 give standard, large
		// and rectangle, and any other value, such as 3 or -1, gives SMART.
		switch ( size )
		{
			case IRONSOURCE_BANNER_SIZE_STANDARD:
				return ISBannerSize.BANNER;

			case IRONSOURCE_BANNER_SIZE_LARGE:
				return ISBannerSize.LARGE;

			case IRONSOURCE_BANNER_SIZE_RECTANGLE:
				return ISBannerSize.RECTANGLE;

			default:
				return ISBannerSize.SMART;
		}
	}

	public void		loadBanner( String loc, boolean bottom, int bannerSize )
	{
		// On reload, the existing frame is detached from the activity and emptied rather than
		// recreated; the first call creates it.
		if ( mBannerParentLayout != null )
		{
			ActivityManager.getActivity().removeView( mBannerParentLayout );
			mBannerParentLayout.removeAllViews();
		}
		else
		{
			mBannerParentLayout = new FrameLayout( ActivityManager.getActivity() );
		}
	
		if ( mIronSourceBannerLayout != null )
		{
			// The previous banner is destroyed and its stored ad info cleared, so the old ad's
			// network name is not reported for the new one.
			IronSource.destroyBanner( mIronSourceBannerLayout );
			mBannerListener.destroyAdInfo();
		}

		mIronSourceBannerLayout = IronSource.createBanner( ActivityManager.getActivity(), getBannerSize( bannerSize ) );
		mIronSourceBannerLayout.setLevelPlayBannerListener( mBannerListener );

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
																			  ViewGroup.LayoutParams.WRAP_CONTENT,
																			  bottom ? Gravity.BOTTOM : Gravity.TOP );
		// The banner goes at index 0 in the frame, full width and content height, at the bottom or
		// top depending on the bottom flag. The frame stays GONE until showBanner.
		mBannerParentLayout.addView( mIronSourceBannerLayout, 0, layoutParams );
		mBannerParentLayout.setVisibility( View.GONE );
		
		ActivityManager.getActivity().addView( mBannerParentLayout );
	
		// A non-empty placement name loads that placement; otherwise the overload without a
		// placement is called.
		if ( !TextUtils.isEmpty( loc ) )
		{
			IronSource.loadBanner( mIronSourceBannerLayout, loc );
		}
		else
		{
			IronSource.loadBanner( mIronSourceBannerLayout );
		}
	}

	public void		destroyBanner()
	{
		// Unlike loadBanner, this nulls both references, so a later showBanner reports a show
		// error and isBannerReady returns false.
		if ( mBannerParentLayout != null )
		{
			ActivityManager.getActivity().removeView( mBannerParentLayout );
			mBannerParentLayout.removeAllViews();
			mBannerParentLayout = null;
		}
		
		if ( mIronSourceBannerLayout != null )
		{
			IronSource.destroyBanner( mIronSourceBannerLayout );
			mIronSourceBannerLayout = null;
			mBannerListener.destroyAdInfo();
		}
	}

	public boolean isBannerReady()
	{
		// True once a banner layout exists, whether or not its ad has loaded yet.
		return mIronSourceBannerLayout != null;
	}

	public boolean isBannerPlacementCapped( String loc )
	{
		return IronSource.isBannerPlacementCapped( loc );
	}
	
	public void		showBanner()
	{
		// With no frame, because loadBanner was never called or destroyBanner ran, native code
		// gets ERROR_SHOW instead of a visibility change.
		if ( mBannerParentLayout != null )
		{
			mBannerParentLayout.setVisibility( View.VISIBLE );
			mBannerListener.callBannerPresentedCallback();
		}
		else
		{
			mBannerListener.callBannerShowErrorCallback();
		}
	}

	public void		hideBanner()
	{
		// Without a frame this does nothing and sends no dismissed status.
		if ( mBannerParentLayout != null )
		{
			mBannerParentLayout.setVisibility( View.GONE );
			mBannerListener.callBannerDismissedCallback();
		}
	}

	public void		sendCustomMediationRevenue( int adType, String placement, double revenue )
	{
		// Skipped unless AdQuality was enabled in configure. The adType is converted with
		// ISAdQualityAdType.fromInt, and the revenue is reported as self mediated.
		if ( mAdQualityConfigBuilder != null )
		{
			Application.trace( "IronSourceManager::sendCustomMediationRevenue" );

			ISAdQualityCustomMediationRevenue.Builder customMediationRevenueBuilder = new ISAdQualityCustomMediationRevenue.Builder()
				.setMediationNetwork( ISAdQualityMediationNetwork.SELF_MEDIATED )
				.setAdType( ISAdQualityAdType.fromInt( adType ) )
				.setPlacement( placement )
				.setRevenue( revenue );

			IronSourceAdQuality.getInstance().sendCustomMediationRevenue( customMediationRevenueBuilder.build() );
		}
	}
	
	// IActivityStateListener interface
	@Override
	public void onStart()
	{
	}

	@Override
	public void onStop()
	{
	}

	@Override
	public void onResume()
	{
		IronSource.onResume( ActivityManager.getActivity() );
	}

	@Override
	public void onPause()
	{
		IronSource.onPause( ActivityManager.getActivity() );
	}

	@Override
	public void onRecreate()
	{
	}

	@Override
	public void onRestart()
	{
	}

	@Override
	public void onDestroy()
	{
		// Removes and destroys any banner when the activity is destroyed.
		destroyBanner();
	}
}
