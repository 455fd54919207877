/*
 * Implemented by setup callers; IabHelper.startSetup always reports success through it.
 */
package com.application.billing;

/**
 * Called on the UI thread when the billing setup has finished.
 */
public interface OnIabSetupFinishedListener
{
	void onSetupFinished(BillingResult result);
}
