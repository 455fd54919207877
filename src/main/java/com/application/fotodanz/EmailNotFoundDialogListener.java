/*
 * Click handler for the OK button of the login screen's e-mail-not-found recovery alert. Its
 * onClick body is empty, so the click only closes the dialog.
 */
package com.application.fotodanz;

import android.content.DialogInterface;

final class EmailNotFoundDialogListener
  implements DialogInterface.OnClickListener
{
  final LoginStatusHandler statusHandler;

  EmailNotFoundDialogListener(LoginStatusHandler statusHandler) {
    this.statusHandler = statusHandler;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
