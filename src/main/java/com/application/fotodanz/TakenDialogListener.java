/*
 * Click handler for the OK button of the login screen's address-taken alert. Its onClick body is
 * empty, so the dialog just closes.
 */
package com.application.fotodanz;

import android.content.DialogInterface;

final class TakenDialogListener
  implements DialogInterface.OnClickListener
{
  final LoginStatusHandler statusHandler;

  TakenDialogListener(LoginStatusHandler statusHandler) {
    this.statusHandler = statusHandler;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
