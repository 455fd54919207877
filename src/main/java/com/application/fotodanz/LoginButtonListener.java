/*
 * Login button handler of the login screen; the static UserLoginActivity.onLoginClicked does the
 * work on the activity given at construction.
 */
package com.application.fotodanz;

import android.view.View;

/**
 * Forwards the click to the login activity; the view is not used.
 */
final class LoginButtonListener
  implements View.OnClickListener
{
  final UserLoginActivity activity;

  LoginButtonListener(UserLoginActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    UserLoginActivity.onLoginClicked(activity);
  }
}
