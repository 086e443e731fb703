/*
 * Converts each impression the mediation SDK reports into an IronSourceImpressionData object,
 * hands it to native code and then traces it.
 */
package com.lorbeza.framework.ironsource;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.lorbeza.engine.application.Application;

public class IronSourceImpressionDataListener implements ImpressionDataListener
{
	@Override
	public void onImpressionSuccess( ImpressionData impressionData )
	{
		// A new object is built for each impression, and eight fields are copied one by one from
		// the SDK object, so native code receives only these values.
		IronSourceImpressionData ironSourceImpressionData = new IronSourceImpressionData();
		ironSourceImpressionData.m_adUnit = impressionData.getAdUnit();
		ironSourceImpressionData.m_adNetwork = impressionData.getAdNetwork();
		ironSourceImpressionData.m_instanceName = impressionData.getInstanceName();
		ironSourceImpressionData.m_instanceId = impressionData.getInstanceId();
		ironSourceImpressionData.m_country = impressionData.getCountry();
		ironSourceImpressionData.m_placement = impressionData.getPlacement();
		ironSourceImpressionData.m_precision = impressionData.getPrecision();
		ironSourceImpressionData.m_revenue = impressionData.getRevenue();

		onImpressionSuccessCallback( ironSourceImpressionData );
		Application.trace( "IronSourceImpressionDataListener - Impression succeeded" );
	}

	/**
	 * Implemented in native code, and receives the copied object.
	 */
	public native void onImpressionSuccessCallback( IronSourceImpressionData impressionData );
}
