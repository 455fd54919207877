/*
 * Click handler for the OK button of the registration screen's e-mail-not-found alert. Its onClick
 * body is empty, so pressing OK only closes the dialog.
 */
package com.application.fotodanz;

import android.content.DialogInterface;

final class RegistrationEmailNotFoundDialogListener
  implements DialogInterface.OnClickListener
{
  final RegistrationStatusHandler statusHandler;

  RegistrationEmailNotFoundDialogListener(RegistrationStatusHandler statusHandler) {
    this.statusHandler = statusHandler;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
