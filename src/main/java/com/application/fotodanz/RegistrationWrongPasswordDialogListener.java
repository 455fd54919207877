/*
 * Click handler for the OK button of the registration screen's wrong-password alert. Its onClick
 * body is empty, so pressing OK only closes the dialog.
 */
package com.application.fotodanz;

import android.content.DialogInterface;

final class RegistrationWrongPasswordDialogListener
  implements DialogInterface.OnClickListener
{
  final RegistrationStatusHandler statusHandler;

  RegistrationWrongPasswordDialogListener(RegistrationStatusHandler statusHandler) {
    this.statusHandler = statusHandler;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
