/*
 * Receives the result of AdQuality SDK initialization and passes it to native code as an integer
 * status. On failure it also passes the error text and code, and it traces each outcome.
 */
package com.lorbeza.framework.ironsource;

import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;
import com.lorbeza.engine.application.Application;

public class IronSourceAdQualityListener implements ISAdQualityInitListener
{
	/**
	 * Native code receives these values by ordinal, so their order is part of the contract: UNUSED
	 * is 0, SUCCESS is 1 and ERROR is 2.
	 */
	enum	IRONSOURCE_ADQUALITY_STATUS
	{
		IRONSOURCE_ADQUALITY_INIT_UNUSED,
		IRONSOURCE_ADQUALITY_INIT_SUCCESS,
		IRONSOURCE_ADQUALITY_INIT_ERROR,
	};

	@Override
	public void adQualitySdkInitSuccess()
	{
		onAdQualityStatusCallback( IRONSOURCE_ADQUALITY_STATUS.IRONSOURCE_ADQUALITY_INIT_SUCCESS.ordinal() );
		Application.trace( "IronSource AdQualityInitListener - succeeded" );
	}

	@Override
	public void adQualitySdkInitFailed( ISAdQualityInitError error, String errorDescription )
	{
		onAdQualityErrorCallback( IRONSOURCE_ADQUALITY_STATUS.IRONSOURCE_ADQUALITY_INIT_ERROR.ordinal(), errorDescription, error.getValue() );
		Application.trace( "IronSource AdQualityInitListener - failed with error: " + errorDescription + " - code: " + error.getValue() );
	}

	/**
	 * Both callbacks are implemented in native code through JNI.
	 */
	public native void	onAdQualityStatusCallback( int status );
	public native void	onAdQualityErrorCallback( int status, String errorDescription, int errorCode );
}
