/*
 * Click handler for the OK button of the registration screen's wrong-e-mail alert. Its onClick
 * body is empty, so the dialog just closes.
 */
package com.application.fotodanz;

import android.content.DialogInterface;

final class RegistrationWrongEmailDialogListener
  implements DialogInterface.OnClickListener
{
  final RegistrationStatusHandler statusHandler;

  RegistrationWrongEmailDialogListener(RegistrationStatusHandler statusHandler) {
    this.statusHandler = statusHandler;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
