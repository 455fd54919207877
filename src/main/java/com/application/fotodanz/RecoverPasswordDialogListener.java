/*
 * Click handler for the OK button of the login screen's recovery-e-mail alert. Its onClick body is
 * empty, so the dialog just closes.
 */
package com.application.fotodanz;

import android.content.DialogInterface;

final class RecoverPasswordDialogListener
  implements DialogInterface.OnClickListener
{
  final LoginStatusHandler statusHandler;

  RecoverPasswordDialogListener(LoginStatusHandler statusHandler) {
    this.statusHandler = statusHandler;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
