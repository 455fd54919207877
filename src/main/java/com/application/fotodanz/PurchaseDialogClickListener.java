/*
 * Forwards a click on a PurchaseActivity alert button to onAlertConfirmed, whichever button was
 * pressed, because the which argument is ignored.
 */
package com.application.fotodanz;

import android.content.DialogInterface;

final class PurchaseDialogClickListener
  implements DialogInterface.OnClickListener
{
  final PurchaseActivity activity;

  PurchaseDialogClickListener(PurchaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    activity.onAlertConfirmed();
  }
}
