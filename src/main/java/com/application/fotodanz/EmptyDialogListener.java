/*
 * Dialog click handler tied to a UserLoginActivity. Its onClick body is empty, so a click does
 * nothing beyond the dialog's own dismissal.
 */
package com.application.fotodanz;

import android.content.DialogInterface;

final class EmptyDialogListener
  implements DialogInterface.OnClickListener
{
  final UserLoginActivity activity;

  EmptyDialogListener(UserLoginActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
