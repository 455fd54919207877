/*
 * Forgot-password handler of the login screen; the static
 * UserLoginActivity.onForgotPasswordClicked does the work on the activity given at construction.
 */
package com.application.fotodanz;

import android.view.View;

/**
 * Forwards the forgot-password click to the login activity; the view is ignored.
 */
final class LoginForgotPasswordListener
  implements View.OnClickListener
{
  final UserLoginActivity activity;

  LoginForgotPasswordListener(UserLoginActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    UserLoginActivity.onForgotPasswordClicked(activity);
  }
}
