/*
 * Click handler with no action for the registration screen's weak password alert; any closing of
 * the alert comes from the dialog itself.
 */
package com.application.fotodanz;

import android.content.DialogInterface;

/**
 * Does nothing on click; the OK button closes the weak password alert.
 */
final class WeakPasswordDialogListener
  implements DialogInterface.OnClickListener
{
  final UserRegistrationActivity activity;

  WeakPasswordDialogListener(UserRegistrationActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
