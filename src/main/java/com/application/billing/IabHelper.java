/*
 * Wraps BillingStore in a setup, query and purchase API that always delivers results by posting to
 * the main looper, so listeners run on the UI thread after the starting call has returned.
 * startSetup must come first and only once; the other operations throw IllegalStateException
 * before it or after dispose. A purchase spans two calls: launchPurchaseFlow records the listener,
 * SKU and request code, and handleActivityResult, fed from the activity's result callback, matches
 * the code, checks ownership and reports. Only one pending flow is tracked at a time.
 */
package com.application.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Talks to the app store's billing service (BillingStore): setup, inventory queries and purchase
 * flows. Every listener is called on the UI thread after the starting call has returned.
 */
public class IabHelper
{
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private boolean setupDone = false;
	private boolean disposed = false;

	// the purchase flow waiting for the answer of the store's buy screen
	private OnPurchaseFinishedListener purchaseListener;
	private String purchaseSku;
	private int purchaseRequestCode;

	/**
	 * The key verifies signed purchase data; the store behind this helper answers from its own
	 * record of what is owned and signs nothing.
	 */
	public IabHelper(Context ctx, String base64PublicKey)
	{
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		if (disposed || setupDone) {
			throw new IllegalStateException("IAB helper is already set up or disposed.");
		}
		// Set before posting, so a second startSetup throws even while the first callback is still
		// queued.
		setupDone = true;
		uiHandler.post(new Runnable() {
			@Override
			public void run()
			{
				listener.onSetupFinished(new BillingResult(true, "Setup successful."));
			}
		});
	}

	/** Lists which of the SKUs the user owns and the store's details of each. */
	public void queryInventoryAsync(List<String> skus, final OnInventoryListener listener)
	{
		checkSetupDone("queryInventory");
		final Inventory inventory = new Inventory();
		// Built synchronously on the calling thread; every queried SKU gets a details entry, owned
		// or not, holding whatever getSkuDetails returns.
		for (String sku : skus) {
			if (BillingStore.owns(sku)) {
				inventory.owned.add(sku);
			}
			inventory.details.put(sku, BillingStore.getSkuDetails(sku));
		}
		uiHandler.post(new Runnable() {
			@Override
			public void run()
			{
				listener.onInventoryQueryFinished(new BillingResult(true, "Inventory refresh successful."), inventory);
			}
		});
	}

	/** Opens the store's buy screen; its answer comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnPurchaseFinishedListener listener)
	{
		checkSetupDone("launchPurchaseFlow");
		// Overwrites any earlier pending flow, whose listener is then never called.
		purchaseListener = listener;
		purchaseSku = sku;
		purchaseRequestCode = requestCode;
		BillingStore.startBuyScreen(act, sku, requestCode);
	}

	/**
	 * Ends the running purchase flow if the result is the buy screen's; returns false for any other
	 * result. The item counts as paid only if the store's own record says so.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (purchaseListener == null || requestCode != purchaseRequestCode) {
			return false;
		}
		final OnPurchaseFinishedListener listener = purchaseListener;
		// Cleared before posting, so a repeated result with the same code returns false instead of
		// reporting twice.
		purchaseListener = null;
		// A cancelled screen fails whatever the store records, and RESULT_OK fails too if the
		// store does not record the SKU as owned, giving "Purchase not paid (result -1)." since
		// RESULT_OK is -1.
		final boolean paid = resultCode == Activity.RESULT_OK && BillingStore.owns(purchaseSku);
		final BillingResult result = new BillingResult(paid, paid ? "Purchase paid." : "Purchase not paid (result " + resultCode + ").");
		final Purchase purchase = paid ? new Purchase(purchaseSku) : null;
		uiHandler.post(new Runnable() {
			@Override
			public void run()
			{
				listener.onPurchaseFinished(result, purchase);
			}
		});
		return true;
	}

	/** Drops the pending flow and every callback not yet delivered. */
	public void dispose()
	{
		disposed = true;
		purchaseListener = null;
		uiHandler.removeCallbacksAndMessages(null);
	}

	private void checkSetupDone(String operation)
	{
		if (disposed || !setupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}
}
