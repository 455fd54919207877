/*
 * Click handler for the OK button of the login screen's invalid-password alert. Its onClick body
 * is empty, so the click just closes the dialog.
 */
package com.application.fotodanz;

import android.content.DialogInterface;

final class InvalidPasswordDialogListener
  implements DialogInterface.OnClickListener
{
  final LoginStatusHandler statusHandler;

  InvalidPasswordDialogListener(LoginStatusHandler statusHandler) {
    this.statusHandler = statusHandler;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
