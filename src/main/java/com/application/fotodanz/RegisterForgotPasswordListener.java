/*
 * Forgot-password handler of the registration screen; the static
 * UserRegistrationActivity.onForgotPasswordClicked does the work on the activity given at
 * construction.
 */
package com.application.fotodanz;

import android.view.View;

/**
 * Forwards the forgot-password button's click to the registration activity; the view is not used.
 */
final class RegisterForgotPasswordListener
  implements View.OnClickListener
{
  final UserRegistrationActivity activity;

  RegisterForgotPasswordListener(UserRegistrationActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    UserRegistrationActivity.onForgotPasswordClicked(activity);
  }
}
