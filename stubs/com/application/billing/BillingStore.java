package com.application.billing;

import android.content.Intent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's billing service, which cannot be had here. It answers unpaid: the
 * user owns nothing, it lists no store details, and its buy screen (which does not exist) takes
 * no payment. Only a test's own call to setOwned marks items owned; nothing in the app calls it.
 */
public final class BillingStore
{
	private static final Set<String> owned = new HashSet<String>();

	/** For tests only: the items the user owns from now on. */
	public static synchronized void setOwned(String... skus)
	{
		owned.clear();
		owned.addAll(Arrays.asList(skus));
	}

	static synchronized boolean owns(String sku)
	{
		return owned.contains(sku);
	}

	/** No product listing can be had, so there are no details. */
	static SkuDetails getSkuDetails(String sku)
	{
		return null;
	}

	static Intent getBuyIntent(String sku)
	{
		return new Intent("com.application.billing.BUY").putExtra("sku", sku);
	}
}
