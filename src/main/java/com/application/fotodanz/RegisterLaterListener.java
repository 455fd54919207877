/*
 * Register-later handler of the registration screen; the static
 * UserRegistrationActivity.onRegisterLaterClicked does the work on the activity given at
 * construction.
 */
package com.application.fotodanz;

import android.view.View;

/**
 * Forwards the register-later button's click to the registration activity; the view is not used.
 */
final class RegisterLaterListener
  implements View.OnClickListener
{
  final UserRegistrationActivity activity;

  RegisterLaterListener(UserRegistrationActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    UserRegistrationActivity.onRegisterLaterClicked(activity);
  }
}
