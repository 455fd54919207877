/*
 * Click handler for the OK button of the registration screen's recovery-e-mail alert. Its onClick
 * body is empty, so pressing OK only closes the dialog.
 */
package com.application.fotodanz;

import android.content.DialogInterface;

final class RegistrationRecoverPasswordDialogListener
  implements DialogInterface.OnClickListener
{
  final RegistrationStatusHandler statusHandler;

  RegistrationRecoverPasswordDialogListener(RegistrationStatusHandler statusHandler) {
    this.statusHandler = statusHandler;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
