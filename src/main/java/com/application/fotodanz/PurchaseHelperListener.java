/*
 * Consume-finished listener that holds a PurchaseActivity; it declares no methods of its own.
 */
package com.application.fotodanz;

import com.application.billing.OnConsumeFinishedListener;

final class PurchaseHelperListener
  implements OnConsumeFinishedListener
{
  final PurchaseActivity activity;

  PurchaseHelperListener(PurchaseActivity activity) {
    this.activity = activity;
  }
}
