package com.lorbeza.framework.store.util;

/**
 * Told of each verified purchase, e.g. to track it. Registered through
 * Store.addPurchaseListener.
 */
public interface IPurchaseListener
{
	/**
	 * The data of one verified purchase, as the store returned it.
	 */
	public static class PurchaseArgs
	{
		/**
		 * Original JSON of the purchased product's details.
		 */
		public final String	skuDetails;
		/**
		 * Original JSON of the purchase.
		 */
		public final String	purchaseData;
		/**
		 * Signature of purchaseData.
		 */
		public final String	dataSignature;

		public PurchaseArgs(String skuDetails, String purchaseData, String dataSignature)
		{
			this.skuDetails = skuDetails;
			this.purchaseData = purchaseData;
			this.dataSignature = dataSignature;
		}
	}

	void onPurchaseSuccess(PurchaseArgs args);
}
