/*
 * Connects the engine's StoreBase requests to Google Play Billing for in-app products. setupStore
 * must run first: it builds the client and starts its connection, and every other request fails or
 * returns empty until the client is ready. Product refreshes fill m_skuDetails, which buyProduct
 * needs; a purchase flow then ends in onPurchasesUpdatedResult or in a failed launch, and
 * finishBuy makes sure its outcome is reported to native code once. Verified purchases are also
 * passed to the static purchase listeners, which all Store instances share.
 */
package com.lorbeza.framework.store;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.framework.store.util.IPurchaseListener;
import com.lorbeza.framework.store.util.Security;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Store bridge over Google Play Billing. Only in-app products are handled. Billing answers on
 * the UI thread and native code may call from another thread, so the shared state is guarded.
 */
@SuppressWarnings("deprecation")
public class Store extends StoreBase
{
	/* ************************************************** PRIVATE FIELDS ************************************************* */

	private static final String						s_storeVersion = "Google Play Billing 7.1.1";
	/**
	 * One empty array, shared by every result that carries no data.
	 */
	private static final String[]					s_noData = new String[0];
	/**
	 * Static, so guarded by the Store.class lock: the two static synchronized methods and
	 * notifyPurchaseSuccess take it.
	 */
	private static final List<IPurchaseListener>	s_purchaseListeners = new ArrayList<IPurchaseListener>();

	/**
	 * Each method reads this once into a local, so a destroy on another thread cannot null it
	 * between the check and the use.
	 */
	private volatile BillingClient			m_billingClient;
	/**
	 * Details from the refreshes, by SKU. Only a product found here can be bought.
	 */
	private final Map<String, SkuDetails>	m_skuDetails = new ConcurrentHashMap<String, SkuDetails>();
	/**
	 * SKU whose purchase flow is running, null when none is. Its outcome is reported once, by
	 * whichever of launchBillingFlow and the purchases-updated listener answers first.
	 */
	private String							m_buyingSku;
	/**
	 * Base64 public key given to the last buyProduct. Purchases are verified against it.
	 */
	private volatile String					m_base64PublicKey;

	/**
	 * Every purchase flow result, and purchases completing later, arrive here.
	 */
	private final PurchasesUpdatedListener	m_purchasesUpdatedListener = new PurchasesUpdatedListener()
		{
			@Override
			public void	onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
			{
				onPurchasesUpdatedResult(result, purchases);
			}
		};

	/* ************************************************ PUBLIC METHODS ************************************************ */

	public static synchronized void	addPurchaseListener(IPurchaseListener listener)
	{
		if (!s_purchaseListeners.contains(listener))
			s_purchaseListeners.add(listener);
	}

	public static synchronized void	removePurchaseListener(IPurchaseListener listener)
	{
		s_purchaseListeners.remove(listener);
	}

	@Override
	public void				destroy()
	{
		// Cleared before the connection ends, so any later request sees no client and fails at
		// once.
		BillingClient	client = m_billingClient;
		m_billingClient = null;
		if (client != null)
			client.endConnection();
		super.destroy();
	}

	@Override
	public String			getStoreVersion()
	{
		return s_storeVersion;
	}

	@Override
	public void				setupStore()
	{
		Application.trace("Store.setupStore()");
		// A second call keeps the existing client and its connection.
		if (m_billingClient != null)
			return;
		// Pending purchases are enabled here, so the listener can receive PENDING purchases, which
		// are reported as Pending.
		m_billingClient = BillingClient.newBuilder(ActivityManager.getActivity()).setListener(m_purchasesUpdatedListener).enablePendingPurchases().build();
		m_billingClient.startConnection(new BillingClientStateListener()
			{
				@Override
				public void	onBillingSetupFinished(BillingResult result)
				{
					Application.trace("Store : billing setup finished (%d: %s)", result.getResponseCode(), result.getDebugMessage());
				}

				@Override
				public void	onBillingServiceDisconnected()
				{
					// No reconnection: isBillingAvailable stays false and requests fail at once.
					Application.trace("Store : billing service disconnected.");
				}
			});
	}

	@Override
	public void				productsInitialized()
	{
		Application.trace("Store.productsInitialized()");
	}

	@Override
	public boolean			isBillingAvailable()
	{
		BillingClient	client = m_billingClient;
		return client != null && client.isReady();
	}

	@Override
	public void				refreshProductData(final String[] skuList, final int requestNumber)
	{
		Application.trace("Store.refreshProductData(request %d)", requestNumber);
		final BillingClient	client = m_billingClient;
		// Without billing, or with nothing to ask, the refresh ends at once with no product.
		if (skuList == null || skuList.length == 0 || client == null || !client.isReady())
		{
			onRefreshProductResult();
			return;
		}
		// Ceiling division: 45 SKUs with a batch size of 20 give (45 + 19) / 20 = 3 batches, so
		// the refresh ends at the third answer.
		final AtomicInteger	nbPendingBatches = new AtomicInteger((skuList.length + s_maxNbProductsPerQuery - 1) / s_maxNbProductsPerQuery);
		for (int first = 0; first < skuList.length; first += s_maxNbProductsPerQuery)
		{
			// Copied out of the list view into a list of its own for the query.
			List<String>	batch = new ArrayList<String>(Arrays.asList(skuList).subList(first, Math.min(first + s_maxNbProductsPerQuery, skuList.length)));
			SkuDetailsParams	params = SkuDetailsParams.newBuilder().setSkusList(batch).setType(BillingClient.SkuType.INAPP).build();
			client.querySkuDetailsAsync(params, new SkuDetailsResponseListener()
				{
					@Override
					public void	onSkuDetailsResponse(BillingResult result, List<SkuDetails> detailsList)
					{
						if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && detailsList != null)
						{
							ProductInfos[]	products = new ProductInfos[detailsList.size()];
							for (int i = 0; i < products.length; ++i)
							{
								SkuDetails	details = detailsList.get(i);
								// Only products stored here can be bought later by buyProduct.
								m_skuDetails.put(details.getSku(), details);
								products[i] = new ProductInfos(details);
							}
							onAddProductDataResult(products);
						}
						else
							Application.trace("Store : product data query failed (%d: %s)", result.getResponseCode(), result.getDebugMessage());
						// A failed batch still counts as answered, so the refresh always ends.
						if (nbPendingBatches.decrementAndGet() == 0)
							onRefreshProductResult();
					}
				});
		}
	}

	@Override
	public void				buyProduct(final String sku, final String signature)
	{
		Application.trace("Store.buyProduct(%s)", sku);
		// Only one flow runs at a time: a second request is reported Failed under its own SKU, and
		// the running flow is left untouched.
		synchronized (this)
		{
			if (m_buyingSku != null)
			{
				Application.trace("Store : the purchase of %s is still running.", m_buyingSku);
				onBuyProductResult(sku, Const.TransactionOutcome.Failed, s_noData);
				return;
			}
			m_buyingSku = sku;
			// The value passed as signature is kept and used as the public key that later
			// purchases are verified with.
			m_base64PublicKey = signature;
		}
		final BillingClient	client = m_billingClient;
		final SkuDetails	details = m_skuDetails.get(sku);
		// A product that no refresh returned cannot be bought; finishBuy reports Failed because
		// m_buyingSku was just set.
		if (client == null || !client.isReady() || details == null)
		{
			Application.trace("Store : cannot buy %s (billing available: %s, product known: %s)", sku, client != null && client.isReady(), details != null);
			finishBuy(Const.TransactionOutcome.Failed);
			return;
		}
		// On an OK launch nothing is reported here: the outcome arrives later through the
		// purchases-updated listener.
		Application.runInUiThread(new Runnable()
			{
				@Override
				public void	run()
				{
					BillingResult	result = client.launchBillingFlow(ActivityManager.getActivity(), BillingFlowParams.newBuilder().setSkuDetails(details).build());
					if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
					{
						Application.trace("Store : billing flow not launched (%d: %s)", result.getResponseCode(), result.getDebugMessage());
						finishBuy(toOutcome(result.getResponseCode()));
					}
				}
			});
	}

	@Override
	public void				getOwnedProducts(final int requestNumber)
	{
		Application.trace("Store.getOwnedProducts(request %d)", requestNumber);
		final BillingClient	client = m_billingClient;
		if (client == null || !client.isReady())
		{
			onGetOwnedProductsResult(s_noData);
			return;
		}
		client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener()
			{
				@Override
				public void	onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases)
				{
					List<String>	owned = new ArrayList<String>();
					if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
					{
						// Pending purchases are not owned yet.
						for (Purchase purchase : purchases)
							if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
								owned.addAll(purchase.getProducts());
					}
					else
						Application.trace("Store : owned products query failed (%d: %s)", result.getResponseCode(), result.getDebugMessage());
					// Also called after a failed query, with an empty array, so native code always
					// gets an answer.
					onGetOwnedProductsResult(owned.toArray(new String[owned.size()]));
				}
			});
	}

	@Override
	public void				finalizeTransaction(final String token)
	{
		Application.trace("Store.finalizeTransaction()");
		BillingClient	client = m_billingClient;
		// Without a client the token is not consumed and nothing is reported.
		if (client == null)
			return;
		client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), new ConsumeResponseListener()
			{
				@Override
				public void	onConsumeResponse(BillingResult result, String purchaseToken)
				{
					Application.trace("Store : consume ended (%d: %s)", result.getResponseCode(), result.getDebugMessage());
				}
			});
	}

	/* ************************************************ PRIVATE METHODS ************************************************ */

	private void			onPurchasesUpdatedResult(BillingResult result, List<Purchase> purchases)
	{
		int	code = result.getResponseCode();
		// An OK answer with no purchase is reported Failed; an error code maps through toOutcome,
		// e.g. USER_CANCELED gives Cancelled.
		if (code != BillingClient.BillingResponseCode.OK || purchases == null || purchases.isEmpty())
		{
			Application.trace("Store : purchase ended without purchase (%d: %s)", code, result.getDebugMessage());
			finishBuy(code == BillingClient.BillingResponseCode.OK ? Const.TransactionOutcome.Failed : toOutcome(code));
			return;
		}
		for (Purchase purchase : purchases)
		{
			List<String>	products = purchase.getProducts();
			// Only the first product of each purchase is reported.
			String			sku = products.isEmpty() ? null : products.get(0);
			// The purchase may also be one completing outside the running flow, e.g. a pending one.
			synchronized (this)
			{
				// Cleared only when this purchase is the running flow's SKU, so a flow for another
				// product stays open and will still report.
				if (sku != null && sku.equals(m_buyingSku))
					m_buyingSku = null;
			}
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
				onBuyProductResult(sku, Const.TransactionOutcome.Pending, s_noData);
			else if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || !verify(purchase))
				onBuyProductResult(sku, Const.TransactionOutcome.Failed, s_noData);
			else
			{
				// Data order is original JSON, signature, then purchase token, which
				// finalizeTransaction consumes.
				onBuyProductResult(sku, Const.TransactionOutcome.Success, new String[] { purchase.getOriginalJson(), purchase.getSignature(), purchase.getPurchaseToken() });
				SkuDetails	details = m_skuDetails.get(sku);
				// Listeners need the product's JSON, so a SKU that no refresh returned is reported
				// to native code but not to them.
				if (details == null)
					Application.trace("Store : no product data for %s, purchase listeners not told.", sku);
				else
					notifyPurchaseSuccess(new IPurchaseListener.PurchaseArgs(details.getOriginalJson(), purchase.getOriginalJson(), purchase.getSignature()));
			}
		}
	}

	private boolean			verify(Purchase purchase)
	{
		try
		{
			return Security.verifyPurchase(m_base64PublicKey, purchase.getOriginalJson(), purchase.getSignature());
		}
		catch (RuntimeException e)
		{
			// A missing or malformed public key.
			Application.trace("Store : purchase not verified (%s)", e);
			return false;
		}
	}

	/**
	 * Reports the outcome of the running purchase flow, if one is still running.
	 */
	private void			finishBuy(Const.TransactionOutcome outcome)
	{
		// Taken and cleared under the lock, so when the launch failure and the listener both end
		// the same flow, only the first reports.
		String	sku;
		synchronized (this)
		{
			sku = m_buyingSku;
			m_buyingSku = null;
		}
		if (sku != null)
			onBuyProductResult(sku, outcome, s_noData);
	}

	/**
	 * Every code other than these two maps to Failed.
	 */
	private static Const.TransactionOutcome	toOutcome(int responseCode)
	{
		if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED)
			return Const.TransactionOutcome.Cancelled;
		if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
			return Const.TransactionOutcome.AlreadyOwned;
		return Const.TransactionOutcome.Failed;
	}

	private static void		notifyPurchaseSuccess(IPurchaseListener.PurchaseArgs args)
	{
		List<IPurchaseListener>	listeners;
		// A copy, so that a listener may add or remove listeners while it is told.
		synchronized (Store.class)
		{
			// Listeners are called outside the lock, so a slow listener does not block
			// registration.
			listeners = new ArrayList<IPurchaseListener>(s_purchaseListeners);
		}
		for (IPurchaseListener listener : listeners)
			listener.onPurchaseSuccess(args);
	}
}
