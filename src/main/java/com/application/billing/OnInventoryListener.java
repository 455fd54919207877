/*
 * IabHelper always passes a successful result and the filled inventory.
 */
package com.application.billing;

/**
 * Called on the UI thread when an inventory query has finished.
 */
public interface OnInventoryListener
{
	void onInventoryQueryFinished(BillingResult result, Inventory inventory);
}
