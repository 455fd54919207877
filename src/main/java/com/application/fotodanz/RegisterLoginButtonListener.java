/*
 * Login button handler of the registration screen; the static
 * UserRegistrationActivity.onLoginClicked does the work on the activity given at construction.
 */
package com.application.fotodanz;

import android.view.View;

/**
 * Forwards the login button's click to the registration activity; the view is not used.
 */
final class RegisterLoginButtonListener
  implements View.OnClickListener
{
  final UserRegistrationActivity activity;

  RegisterLoginButtonListener(UserRegistrationActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    UserRegistrationActivity.onLoginClicked(activity);
  }
}
