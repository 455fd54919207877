/*
 * Register button handler of the registration screen; the static
 * UserRegistrationActivity.onRegisterClicked does the work on the activity given at construction.
 */
package com.application.fotodanz;

import android.view.View;

/**
 * Forwards the register button's click to the registration activity; the view is not used.
 */
final class RegisterButtonListener
  implements View.OnClickListener
{
  final UserRegistrationActivity activity;

  RegisterButtonListener(UserRegistrationActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    UserRegistrationActivity.onRegisterClicked(activity);
  }
}
