/*
 * Click handler for the OK button of the login connectivity alert. Its onClick body is empty, so
 * pressing OK only closes the dialog.
 */
package com.application.fotodanz;

import android.content.DialogInterface;

final class ConnectivityDialogListener
  implements DialogInterface.OnClickListener
{
  final LoginStatusHandler statusHandler;

  ConnectivityDialogListener(LoginStatusHandler statusHandler) {
    this.statusHandler = statusHandler;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
