/*
 * Timer task for the purchase screen that, when its timer fires, hands the timeout to
 * PurchaseActivity by sending empty message 0 to messageHandler.
 */
package com.application.fotodanz;

import java.util.TimerTask;

final class PurchaseTimeoutTask
  extends TimerTask
{
  final PurchaseActivity activity;

  PurchaseTimeoutTask(PurchaseActivity activity) {
    this.activity = activity;
  }

  PurchaseTimeoutTask(PurchaseActivity activity, byte unused) {
    this(activity);
  }
  
  @Override
  public final void run()
  {
    // TimerTask runs on the timer's thread, so it only posts message 0 to messageHandler instead of
    // touching views.
    activity.messageHandler.sendEmptyMessage(0);
  }
}
