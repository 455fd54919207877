/*
 * Click handler for the OK button of the login screen's wrong-e-mail alert. Its onClick body is
 * empty, so pressing OK only closes the dialog.
 */
package com.application.fotodanz;

import android.content.DialogInterface;

final class WrongEmailDialogListener
  implements DialogInterface.OnClickListener
{
  final LoginStatusHandler statusHandler;

  WrongEmailDialogListener(LoginStatusHandler statusHandler) {
    this.statusHandler = statusHandler;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
