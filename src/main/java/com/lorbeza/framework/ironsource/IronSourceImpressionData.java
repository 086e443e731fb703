package com.lorbeza.framework.ironsource;

/**
 * An impression as native code receives it, copied from the SDK's ImpressionData.
 */
public class IronSourceImpressionData
{
	public String m_adUnit;
	public String m_adNetwork;
	public String m_instanceName;
	public String m_instanceId;
	public String m_country;
	public String m_placement;
	public String m_precision;
	public Double m_revenue;
}
