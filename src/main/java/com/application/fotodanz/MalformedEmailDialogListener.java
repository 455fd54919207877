/*
 * Click handler with no action for the registration screen's malformed-address alert; any closing
 * of the alert comes from the dialog itself, not from this method.
 */
package com.application.fotodanz;

import android.content.DialogInterface;

/**
 * Does nothing on click; the OK button closes the alert for a malformed e-mail address.
 */
final class MalformedEmailDialogListener
  implements DialogInterface.OnClickListener
{
  final UserRegistrationActivity activity;

  MalformedEmailDialogListener(UserRegistrationActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
