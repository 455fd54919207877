/*
 * Handles the result of the first billing inventory query for PurchaseActivity. On failure it
 * hides the wait dialog, reports the error, sets the activity's result and posts
 * InventoryFinishRunnable to close the activity. On success it copies ownership and store details
 * from the inventory into the shared static SKU_ITEMS array and records the owned SKUs in
 * purchasedItems. It then saves that list and enables the item list and the buy button.
 */
package com.application.fotodanz;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.application.billing.BillingResult;
import com.application.billing.Inventory;
import com.application.billing.OnInventoryListener;
import com.application.billing.SkuDetails;

final class InitialInventoryListener
  implements OnInventoryListener
{
  final PurchaseActivity activity;

  InitialInventoryListener(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onInventoryQueryFinished(BillingResult result, Inventory inventory)
  {
    // The query has answered, so the activity's timeout is cancelled before anything else happens.
    activity.cancelTimeout();
    Log.d("PurchaseActivity", "Query inventory finished.");
    if (result.isFailure()) {
      activity.showWaitDialog(false);
      activity.showError("Failed to query inventory: " + result);
      activity.resultState = -1;
      Intent intent = activity.getIntent();
      activity.setResult(0, intent);
      // finish is posted to a Handler instead of being called here, so it runs only after this
      // callback has returned.
      new Handler().post(new InventoryFinishRunnable(this));
    } else {
      Log.d("PurchaseActivity", "Query inventory was successful.");
      activity.buyButton.setEnabled(true);
      for (int i = 0; i < PurchaseActivity.SKU_ITEMS.length; i++) {
        String sku = PurchaseActivity.SKU_ITEMS[i].sku;
        PurchaseActivity.SKU_ITEMS[i].owned = inventory.hasPurchase(sku);
        if (PurchaseActivity.SKU_ITEMS[i].owned) {
          activity.purchasedItems.add(sku);
        }
        // When the inventory has no details for a SKU, that item keeps its existing title,
        // description and price.
        SkuDetails details = inventory.getSkuDetails(sku);
        if (details != null) {
          PurchaseActivity.SKU_ITEMS[i].title = details.getTitle();
          PurchaseActivity.SKU_ITEMS[i].description = details.getDescription();
          PurchaseActivity.SKU_ITEMS[i].price = details.getPrice();
        }
      }
      // The list is saved only when at least one item is owned; when none is owned, nothing is
      // written.
      if (activity.purchasedItems.size() > 0) {
        // Owning any item also grants the first item
        for (SkuItem item : PurchaseActivity.SKU_ITEMS) {
          if (item.sku == "fotodanz_item_01" && !item.owned) {
            item.owned = true;
            activity.purchasedItems.add(item.sku);
            break;
          }
        }
        activity.savePurchasedItems(activity.purchasedItems);
      }
      activity.enableItemList();
      activity.showWaitDialog(false);
      Log.d("PurchaseActivity", "Initial inventory query finished; enabling main UI.");
    }
  }
}
