/*
 * Filled by IabHelper.queryInventoryAsync through the package-visible set and map; outside the
 * package it is read only through the two SKU-keyed lookups.
 */
package com.application.billing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Result of an inventory query: the items the user owns and the store's listing of the queried
 * items.
 */
public class Inventory
{
	final Set<String> owned = new HashSet<String>();
	final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();

	public boolean hasPurchase(String sku)
	{
		return owned.contains(sku);
	}

	/** Returns null for an item the store does not list. */
	public SkuDetails getSkuDetails(String sku)
	{
		return details.get(sku);
	}
}
