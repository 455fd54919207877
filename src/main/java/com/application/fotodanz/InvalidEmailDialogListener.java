/*
 * Click handler with no action for the registration screen's missing-address alert; any closing of
 * the alert comes from the dialog itself, not from this method.
 */
package com.application.fotodanz;

import android.content.DialogInterface;

/**
 * Does nothing on click; the OK button closes the alert shown when no e-mail address is chosen.
 */
final class InvalidEmailDialogListener
  implements DialogInterface.OnClickListener
{
  final UserRegistrationActivity activity;

  InvalidEmailDialogListener(UserRegistrationActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
