/*
 * Drives AppLovin interstitial and rewarded-video ads and reports each ad event it listens for to
 * native code as two enum ordinals, a state and an error. init starts the SDK with the key read
 * through HconfHelper and the "max" mediation provider. Only its completion callback creates the
 * rewarded-video object, so rewarded calls report NotAvailable until then. Interstitials go
 * through cacheInterstitial, which sets mInterstitialCached from the load result, and then
 * showInterstitial, which shows once and clears the flag. Rewarded videos go through
 * cacheRewardedVideo and then showRewardedVideo, with readiness taken from the SDK object itself.
 */
package com.lorbeza.framework.applovin;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.HconfHelper;

import java.util.Map;

public class AppLovinManager 
{
	/**
	 * Null until the SDK initialization callback in init runs. Each rewarded-video method checks
	 * it first, either directly or through isRewardedVideoCached.
	 */
	private AppLovinIncentivizedInterstitial mVideo;


	
	
	public AppLovinManager()
	{
        Application.trace("AppLovinManager.<init>()");
		
	}
	

	public final void init()
	{
        // Initialization is asynchronous: this call returns before the SDK is ready, and mVideo
        // stays null until the listener below fires.
        AppLovinSdk.getInstance( ActivityManager.getActivity() ).initialize( AppLovinSdkInitializationConfiguration.builder( HconfHelper.readNetwork( "applovin sdk key" ), ActivityManager.getActivity() ).setMediationProvider( "max" ).build(), new AppLovinSdk.SdkInitializationListener()
		{
			@Override
			public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
			{
				Application.trace( "AppLovinManager - onSdkInitialized" );
				// AppLovin SDK is initialized, create the rewarded video object
                mVideo = AppLovinIncentivizedInterstitial.create( ActivityManager.getActivity() );
			}
		} );
	}

	public final void setHasUserConsent( boolean hasUserConsent )
	{
		AppLovinPrivacySettings.setHasUserConsent( hasUserConsent, ActivityManager.getActivity() );
	}

	public final void setIsAgeRestrictedUser( boolean isAgeRestricted )
	{
		AppLovinPrivacySettings.setIsAgeRestrictedUser( isAgeRestricted, ActivityManager.getActivity() );
	}

	public final void setDoNotSell( boolean doNotSell )
	{
		AppLovinPrivacySettings.setDoNotSell( doNotSell, ActivityManager.getActivity() );
	}



    /**
     * Replaced by a new dialog on each showInterstitial call that finds an ad cached; its
     * listeners report state through onInterstitialStateChanged.
     */
    private AppLovinInterstitialAdDialog mInterstitialAdDialog;

    /**
     * Written by the load callbacks in cacheInterstitial and cleared when its ad is shown;
     * showInterstitial shows an ad only when the last load succeeded and its ad is unused.
     */
    private boolean mInterstitialCached; 
    
	/**
	 * With no ad cached, it reports NotAvailable with error None instead of showing, so native
	 * code learns that the request was refused.
	 */
	public final void showInterstitial()
	{
        if( mInterstitialCached == true )
        {
	        // 1. Instantiate an `AppLovinInterstitialAdDialog`
	        mInterstitialAdDialog = AppLovinInterstitialAd.create( AppLovinSdk.getInstance( ActivityManager.getActivity() ), ActivityManager.getActivity() );

	        // 2. Define a video playback listener
	        mInterstitialAdDialog.setAdVideoPlaybackListener( new AppLovinAdVideoPlaybackListener() 
	        {
	            @Override
	            public void videoPlaybackBegan(final AppLovinAd ad)
	            {
                    onInterstitialStateChanged( InterstitialState.BeganPlayback.ordinal(), ErrorType.None.ordinal() );
	            }

	            @Override
	            public void videoPlaybackEnded(final AppLovinAd ad, final double percentViewed, final boolean fullyWatched)
	            {
                    // Playback end is split by fullyWatched: a fully watched video reports
                    // FullPlayback (ordinal 8), any other ends PartialPlayback (ordinal 7), and
                    // percentViewed is not passed on.
                    onInterstitialStateChanged( (fullyWatched? InterstitialState.FullPlayback : InterstitialState.PartialPlayback).ordinal(), ErrorType.None.ordinal() );
	            }
	        });

	        // 3. Define a standard ad display listener
	        mInterstitialAdDialog.setAdDisplayListener( new AppLovinAdDisplayListener() 
	        {
	            @Override
                public void adDisplayed(final AppLovinAd ad)
	            {
                    onInterstitialStateChanged( InterstitialState.Shown.ordinal(), ErrorType.None.ordinal() );
	            }

	            @Override
                public void adHidden(final AppLovinAd ad)
	            {
                    onInterstitialStateChanged( InterstitialState.Hidden.ordinal(), ErrorType.None.ordinal() );
	            }
	        });

	        // 4. Define a standard ad click listener
	        mInterstitialAdDialog.setAdClickListener( new AppLovinAdClickListener() 
	        {
	            @Override
                public void adClicked(final AppLovinAd ad)
	            {
                    onInterstitialStateChanged( InterstitialState.Clicked.ordinal(), ErrorType.None.ordinal() );
	            }
	        });

			// 5. Render your ad.
	        mInterstitialAdDialog.show();
	        // Cleared right after show, so a second showInterstitial call reports NotAvailable
	        // until cacheInterstitial loads another ad.
	        mInterstitialCached = false;
        }
        else
        {
            onInterstitialStateChanged( InterstitialState.NotAvailable.ordinal(), ErrorType.None.ordinal() );
        }
	}

    /**
     * Preload results come back through onRewardedVideoStatusChanged, as PreloadSuccess or as
     * PreloadError with the mapped error. Before init completes, it reports NotAvailable at once.
     */
    public final void cacheRewardedVideo()
	{
		if( mVideo != null )
		{
			mVideo.preload( new AppLovinAdLoadListener() 
			{
				@Override
                public void adReceived(AppLovinAd ad)
				{
                    onRewardedVideoStatusChanged( ShowVideoState.PreloadSuccess.ordinal(), ErrorType.None.ordinal() );
                }

				@Override
                public void failedToReceiveAd(int errorCode)
				{
                    onRewardedVideoStatusChanged( ShowVideoState.PreloadError.ordinal(), getError( errorCode ).ordinal() );
                }
	        });
		}
		else
		{
            onRewardedVideoStatusChanged( ShowVideoState.NotAvailable.ordinal(), ErrorType.None.ordinal() );
		}
	}

    /**
     * Unlike the interstitial flag, readiness is asked of the SDK object on each call, and it is
     * false while mVideo is null.
     */
    public final boolean isRewardedVideoCached()
	{
        return mVideo != null && mVideo.isAdReadyToDisplay();
	}

    /**
     * customData is set as the SDK user identifier in decimal text before show is called; for
     * example, 42 becomes "42". The third show argument is null, so no playback events are
     * reported for rewarded videos.
     */
    public final void showRewardedVideo( final long customData )
	{
		if( isRewardedVideoCached() == true )
		{
			// Used to specify a custom user id that will be sent with the reward postback
			AppLovinSdk.getInstance( ActivityManager.getActivity() ).getSettings().setUserIdentifier( Long.toString( customData ) );

			// Define a reward listener
			AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() 
			{
	            // Each of the four reward outcomes maps to its own state. Only
	            // validationRequestFailed carries a mapped error code; the others report None.
	            @Override
	            public void userRewardVerified(AppLovinAd ad, Map response)
	            {
                    onRewardedVideoStatusChanged( ShowVideoState.Rewarded.ordinal(), ErrorType.None.ordinal() );
	            }

	            @Override
	            public void userOverQuota(AppLovinAd ad, Map response)
	            {
                    onRewardedVideoStatusChanged( ShowVideoState.OverQuota.ordinal(), ErrorType.None.ordinal() );
	            }

	            @Override
	            public void userRewardRejected(AppLovinAd ad, Map response)
	            {
                    onRewardedVideoStatusChanged( ShowVideoState.Rejected.ordinal(), ErrorType.None.ordinal() );
	            }

	            @Override
	            public void validationRequestFailed(AppLovinAd ad, int errorCode)
	            {
                    onRewardedVideoStatusChanged( ShowVideoState.ValidationFailed.ordinal(), getError( errorCode ).ordinal() );
	            }
	        };
	        
	        // Define an ad display listener

	        AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() 
	        {
	            @Override
                public void adDisplayed(final AppLovinAd ad)
	            {
                    onRewardedVideoStatusChanged( ShowVideoState.Showing.ordinal(), ErrorType.None.ordinal() );
	            }

	            @Override
                public void adHidden(final AppLovinAd ad)
	            {
                    onRewardedVideoStatusChanged( ShowVideoState.Dismissed.ordinal(), ErrorType.None.ordinal() );
	            }
	        };

	        // 3. Define a standard ad click listener
	        AppLovinAdClickListener clickListener = new AppLovinAdClickListener() 
	        {
	            @Override
                public void adClicked(final AppLovinAd ad)
	            {
                    onRewardedVideoStatusChanged( ShowVideoState.Clicked.ordinal(), ErrorType.None.ordinal() );
	            }
	        };

	        // 4. Finally, provide your incentivized ad object to render.
	        mVideo.show( ActivityManager.getActivity(), rewardListener, null, displayListener, clickListener );
        }
        else
		{
            // Reached when mVideo is null or its ad is not ready, and reported as NotAvailable
            // with no error.
            onRewardedVideoStatusChanged( ShowVideoState.NotAvailable.ordinal(), ErrorType.None.ordinal() );
		}
	}

	/**
	 * Each load result overwrites mInterstitialCached, so a failed load after a successful one
	 * also hides the earlier ad from showInterstitial. Failure codes pass through getError before
	 * they are reported.
	 */
	public final void cacheInterstitial()
	{
		AppLovinSdk.getInstance( ActivityManager.getActivity() ).getAdService().loadNextAd( AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener()
		{
			@Override
            public void adReceived(final AppLovinAd ad)
			{
                mInterstitialCached = true;
                onInterstitialStateChanged( InterstitialState.PreloadSuccess.ordinal(), ErrorType.None.ordinal() );
            }

			@Override
            public void failedToReceiveAd(final int errorCode)
			{
                mInterstitialCached = false;
                onInterstitialStateChanged( InterstitialState.PreloadError.ordinal(), getError( errorCode ).ordinal() );
            }
        } );
	}

	public final boolean isInterstitialCached()
	{
        return mInterstitialCached;
	}
	
	
	
	/**
	 * Both natives receive ordinals, so the declared order of the three enums below is part of the
	 * contract with native code. Reordering or inserting a constant changes the numbers the native
	 * side sees.
	 */
	private final native void onInterstitialStateChanged( int state, int error );

	private native void onRewardedVideoStatusChanged( int state, int error );


	/**
	 * Ordinals count from 0, from PreloadSuccess 0 through FullPlayback 8; for example, Shown is
	 * sent as 3.
	 */
	enum InterstitialState
	{
		PreloadSuccess,
		PreloadError,
		NotAvailable,

		Shown,
		Hidden,
		Clicked,

		BeganPlayback,
		PartialPlayback,
		FullPlayback
	}

	/**
	 * Also sent by ordinal; for example, Rewarded is 6 and ValidationFailed is 9.
	 */
	enum ShowVideoState
	{
		PreloadSuccess,
		PreloadError,
		NotAvailable,

		Showing,
		Dismissed,
		Clicked,

		Rewarded,
		OverQuota,
		Rejected,
		ValidationFailed,

		Declined // not implemented yet
	}

	/**
	 * Sent by ordinal as the error argument: None is 0, and Unknown, the last constant, is 15.
	 */
	enum ErrorType
	{
		None,
		NoAdsAvailable, // error code : 204
		AdRequestNetworkTimeout, // error code : -1001
		NotConnectedToInternet, // error code : -1009
		AdRequestUnspecifiedError, // error code : -1
		UnableToPrecacheResources, // error code : -200
		UnableToPrecacheImageResources, // error code : -201
		UnableToPrecacheVideoResources, // error code : -202
		UnableToRenderNativeAd, // error code : N/A
		UnableToPreloadNativeAd, // error code : N/A
		IncentivizedAdNotPreloaded, // error code : -300
		IncentivizedUnknownServerError, // error code : -400
		IncentivizedValidationNetworkTimeout, // error code : -500
		IncentivizedUserClosedVideo, // error code : -600
		InvalidUrl, // error code : -900


		Unknown, // error code : unknown
	}

	/**
	 * A code with a case returns its named type; for example, -900 gives InvalidUrl, sent as 14.
	 * Any other code falls through to Unknown. UnableToRenderNativeAd and UnableToPreloadNativeAd
	 * have no case, so they are never returned here.
	 */
	private ErrorType getError(int errorCode)
	{
		switch( errorCode )
		{
			case AppLovinErrorCodes.NO_FILL: return ErrorType.NoAdsAvailable;
			case -1001: return ErrorType.AdRequestNetworkTimeout;
			case -1009: return ErrorType.NotConnectedToInternet;
			case AppLovinErrorCodes.UNSPECIFIED_ERROR: return ErrorType.AdRequestUnspecifiedError;
			case -200: return ErrorType.UnableToPrecacheResources;
			case -201: return ErrorType.UnableToPrecacheImageResources;
			case -202: return ErrorType.UnableToPrecacheVideoResources;
			case -300: return ErrorType.IncentivizedAdNotPreloaded;
			case -400: return ErrorType.IncentivizedUnknownServerError;
			case -500: return ErrorType.IncentivizedValidationNetworkTimeout;
			case AppLovinErrorCodes.INCENTIVIZED_USER_CLOSED_VIDEO: return ErrorType.IncentivizedUserClosedVideo;
			case -900: return ErrorType.InvalidUrl;
		}

		return ErrorType.Unknown;
	}
}
