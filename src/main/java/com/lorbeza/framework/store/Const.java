package com.lorbeza.framework.store;

/**
 * Constants shared by the store bridge and native code.
 */
public class Const
{
	/**
	 * Outcome of a purchase, sent to native code as its ordinal: Success is 0, Failed 1,
	 * Cancelled 2, AlreadyOwned 3 and Pending 4. Append new values at the end, because inserting
	 * one shifts every later number.
	 */
	public enum TransactionOutcome
	{
		Success,
		Failed,
		Cancelled,
		AlreadyOwned,
		/**
		 * Accepted by the store but not paid yet. The purchase is reported again once it completes.
		 */
		Pending
	}
}
