/*
 * When run, finishes the PurchaseActivity reached through the listener's activity field;
 * InitialInventoryListener posts it after a failed inventory query.
 */
package com.application.fotodanz;

final class InventoryFinishRunnable
  implements Runnable
{
  final InitialInventoryListener listener;

  InventoryFinishRunnable(InitialInventoryListener listener) {
    this.listener = listener;
  }
  
  @Override
  public final void run()
  {
    listener.activity.finish();
  }
}
