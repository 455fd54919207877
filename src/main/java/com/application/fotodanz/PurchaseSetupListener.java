package com.application.fotodanz;

import android.util.Log;

import com.application.billing.BillingResult;
import com.application.billing.SetupFinishedListener;

import java.util.ArrayList;
import java.util.List;

final class PurchaseSetupListener implements SetupFinishedListener
{
	final PurchaseActivity activity;

	PurchaseSetupListener(PurchaseActivity purchaseActivity)
	{
		activity = purchaseActivity;
	}
	
  @Override
  public final void onSetupFinished(BillingResult result)
  {
     Log.d("PurchaseActivity", "Setup finished.");
     
     // stop the setup timeout
     activity.cancelTimeout();

     // On failure the wait dialog is hidden, resultState is set to -1, and no inventory query
     // runs.
     if (result.isSuccess() == false)
     {
        // Oh noes, there was a problem.
    	 activity.showError("Problem setting up in-app billing: " + result);
    	 activity.showWaitDialog(false);
         activity.resultState = -1;
         return;
     }

     // IAB is fully set up. Now, let's get an inventory of stuff we own.
     Log.d("PurchaseActivity", "Setup successful. Querying inventory.");
     
     // query all available SKUs
     List<String> skus = new ArrayList<String>();
     // Every SKU in SKU_ITEMS is queried, in table order.
     for (int i = 0; i < PurchaseActivity.SKU_ITEMS.length; i++)
     {
    	 skus.add(PurchaseActivity.SKU_ITEMS[i].sku);
     }
     activity.showWaitDialog(true);
     activity.queryInventory();
     
     // try queuing the async query
     try
     {
    	 // Only IllegalStateException is caught here, and it sets resultState to -1.
    	 activity.billingHelper.queryInventoryAsync(skus, activity.inventoryListener);
     }
 	// handle null helper error during inventory query
 	catch (IllegalStateException ise)
 	{
 		Log.e("PurchaseActivity", ise.getMessage());
         activity.resultState = -1;
 	}
  }
};
