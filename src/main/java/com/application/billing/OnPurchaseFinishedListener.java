/*
 * Called once per matched flow; result.isSuccess() is true exactly when purchase is non-null.
 */
package com.application.billing;

/**
 * Called on the UI thread when a purchase flow has finished; purchase is null unless it was paid.
 */
public interface OnPurchaseFinishedListener
{
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
