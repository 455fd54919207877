/*
 * When run, shows the stored message in a PurchaseActivity alert, prefixed with "Error: ". Because
 * it is a Runnable, it can be posted to run later.
 */
package com.application.fotodanz;

final class PurchaseErrorRunnable
  implements Runnable
{
  final PurchaseActivity activity;
  final String message;

  PurchaseErrorRunnable(PurchaseActivity activity, String message) {
    this.activity = activity;
    this.message = message;
  }
  
  @Override
  public final void run()
  {
    activity.showAlert("Error: " + message);
  }
}
