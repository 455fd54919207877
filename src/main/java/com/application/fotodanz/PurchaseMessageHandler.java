/*
 * Turns every message it receives into a call to PurchaseActivity.onTimeout, whatever the
 * message's what field or contents.
 */
package com.application.fotodanz;

import android.os.Handler;
import android.os.Message;

final class PurchaseMessageHandler
  extends Handler
{
  final PurchaseActivity activity;

  PurchaseMessageHandler(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void handleMessage(Message message)
  {
    activity.onTimeout();
  }
}
