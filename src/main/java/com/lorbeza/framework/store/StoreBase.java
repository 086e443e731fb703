/*
 * Abstract base for a platform store backend that allows only one live instance at a time and
 * passes asynchronous billing results to native code. Subclasses implement the query and purchase
 * operations, then call the protected on...Result methods. Each of those wraps the matching native
 * callback in a Runnable posted through Application.runInUiThread, so native code always receives
 * results on the UI thread. Outcome enums cross the boundary as their ordinal. The static
 * reference is cleared by destroy(), which must run before another instance can be built.
 */
package com.lorbeza.framework.store;

import android.os.Handler;

import com.lorbeza.engine.application.Application;

public abstract class StoreBase
{
	/* ************************************************** PROTECTED FIELDS ************************************************* */

	protected final static  int		s_maxNbProductsPerQuery = 20;
	protected final Handler		m_handler;
	/**
	 * Set in the constructor and cleared in destroy(); while non-null, constructing another
	 * subclass instance throws.
	 */
	protected static StoreBase	s_instance;

	/* ************************************************ PUBLIC METHODS ************************************************ */

	public StoreBase()
	{
		// A second store constructed before destroy() has run fails here, before m_handler is
		// assigned.
		if (s_instance != null)
			throw new RuntimeException("Only one instance of com.lorbeza.engine.store.Store is allowed.");
		s_instance = this;
		m_handler = Application.getHandler();
	}

	public void				destroy()
	{
		s_instance = null;
	}

	/**
	 * The Runnable captures the array reference itself, so changes made to its elements before the
	 * UI thread runs it are seen by native code.
	 */
	protected void onAddProductDataResult(final ProductInfos[] products)
	{
		Application.runInUiThread(new Runnable()
			{
				@Override
				public void	run()
				{
					onAddProductData(products);
				}
			});
	}

	protected void onRefreshProductResult()
	{
		Application.runInUiThread(new Runnable()
			{
				@Override
				public void	run()
				{
					onRefreshProduct();
				}
			});
	}

	/**
	 * Only outcome.ordinal() reaches native code, so the native side depends on the declaration
	 * order of Const.TransactionOutcome; reordering its constants changes the values received.
	 */
	protected void onBuyProductResult(final String sku, final Const.TransactionOutcome outcome, final String[] data)
	{
		Application.runInUiThread(new Runnable()
			{
				@Override
				public void	run()
				{
					onBuyProduct(sku, outcome.ordinal(), data);
				}
			});
	}

	protected void onGetOwnedProductsResult(final String[] skuList)
	{
		Application.runInUiThread(new Runnable()
			{
				@Override
				public void	run()
				{
					onGetOwnedProducts(skuList);
				}
			});
	}

	protected void onRestoreTransactionsResult(final Const.TransactionOutcome outcome)
	{
		Application.runInUiThread(new Runnable()
			{
				@Override
				public void	run()
				{
					onRestoreTransactions(outcome.ordinal());
				}
			});
	}

	/* ************************************************ ABSTRACT METHODS ************************************************ */

	public abstract String	getStoreVersion();
	public abstract void	setupStore();
	public abstract void	productsInitialized();
	public abstract boolean	isBillingAvailable();
	public abstract void	refreshProductData(String[] skuList, int requestNumber);
	public abstract void	buyProduct(String sku, String signature);
	public abstract void	getOwnedProducts(int requestNumber);
	/**
	 * Optional hook with an empty default; only subclasses that need to acknowledge a transaction
	 * by token override it.
	 */
	public void				finalizeTransaction(String token)		{}

	/* ************************************************* NATIVE METHODS ************************************************* */

	private native void	onAddProductData(ProductInfos[] productInfos);
	private native void	onRefreshProduct();
	private native void	onBuyProduct(String sku, int outcome, String[] data);
	private native void	onGetOwnedProducts(String[] skuList);
	private native void	onRestoreTransactions(int outcome);
}
