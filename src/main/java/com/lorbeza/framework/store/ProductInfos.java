package com.lorbeza.framework.store;

import com.android.billingclient.api.SkuDetails;

/**
 * Product data handed to native code, which reads the public fields through JNI.
 */
@SuppressWarnings("deprecation")
public class ProductInfos
{
	/* ************************************************** PUBLIC FIELDS ************************************************* */

	public final String	sku;
	public final String	title;
	public final String	description;
	/**
	 * Formatted for display, currency symbol included.
	 */
	public final String	price;
	public final String	priceCurrencyCode;
	/**
	 * Price in millionths of the currency unit, e.g. 990000 for 0.99.
	 */
	public final long	priceAmountMicros;

	/* ************************************************ PUBLIC METHODS ************************************************ */

	public ProductInfos(SkuDetails details)
	{
		sku = details.getSku();
		title = details.getTitle();
		description = details.getDescription();
		price = details.getPrice();
		priceCurrencyCode = details.getPriceCurrencyCode();
		priceAmountMicros = details.getPriceAmountMicros();
	}
}
