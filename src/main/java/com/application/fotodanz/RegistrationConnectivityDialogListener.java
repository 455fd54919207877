/*
 * Click handler with no action for the connectivity alert, holding the RegistrationStatusHandler
 * rather than an activity; any closing of the alert comes from the dialog itself.
 */
package com.application.fotodanz;

import android.content.DialogInterface;

/**
 * Does nothing on click; the OK button closes the registration connectivity error alert.
 */
final class RegistrationConnectivityDialogListener
  implements DialogInterface.OnClickListener
{
  final RegistrationStatusHandler statusHandler;

  RegistrationConnectivityDialogListener(RegistrationStatusHandler statusHandler) {
    this.statusHandler = statusHandler;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
