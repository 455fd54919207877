/*
 * Click handler with no action for the registration screen's e-mail picker error alert; any
 * closing of the alert comes from the dialog itself, not from this method.
 */
package com.application.fotodanz;

import android.content.DialogInterface;

/**
 * Does nothing on click; the OK button closes the alert for an e-mail address the picker could not give.
 */
final class RegisterEmailErrorListener
  implements DialogInterface.OnClickListener
{
  final UserRegistrationActivity activity;

  RegisterEmailErrorListener(UserRegistrationActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
