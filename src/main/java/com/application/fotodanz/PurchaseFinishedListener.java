/*
 * Handles the end of a billing purchase flow for PurchaseActivity. It first ends the activity's
 * purchase step and cancels its timeout. On failure it reports the error. On success it marks the
 * bought SKU as owned in the shared SKU_ITEMS array, adds it to purchasedItems, saves the list and
 * re-enables the item list.
 */
package com.application.fotodanz;

import android.util.Log;

import com.application.billing.BillingResult;
import com.application.billing.OnPurchaseFinishedListener;
import com.application.billing.Purchase;

final class PurchaseFinishedListener
  implements OnPurchaseFinishedListener
{
  final PurchaseActivity activity;

  PurchaseFinishedListener(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onPurchaseFinished(BillingResult result, Purchase purchase)
  {
    activity.onPurchaseStepFinished();
    activity.cancelTimeout();
    Log.d("PurchaseActivity", "Purchase finished: " + result + ", purchase: " + purchase);
    if (result.isFailure()) {
      activity.showError("Error purchasing: " + result);
      activity.showWaitDialog(false);
      activity.resultState = -1;
    } else {
      Log.d("PurchaseActivity", "Purchase successful.");
      // Each item whose sku equals the purchased SKU is marked as owned. A SKU that is not in
      // SKU_ITEMS changes no item, but purchasedItems is still saved below if it already held
      // entries.
      for (SkuItem item : PurchaseActivity.SKU_ITEMS) {
        if (purchase.getSku().equals(item.sku)) {
          item.owned = true;
          activity.purchasedItems.add(item.sku);
        }
      }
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
      activity.resultState = 3;
      activity.enableItemList();
      activity.showWaitDialog(false);
    }
  }
}
