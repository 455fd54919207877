/*
 * Register-later handler of the login screen; the static UserLoginActivity.onRegisterLaterClicked
 * does the work on the activity given at construction.
 */
package com.application.fotodanz;

import android.view.View;

/**
 * Forwards the register-later click to the login activity; the view is ignored.
 */
final class LoginRegisterLaterListener
  implements View.OnClickListener
{
  final UserLoginActivity activity;

  LoginRegisterLaterListener(UserLoginActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    UserLoginActivity.onRegisterLaterClicked(activity);
  }
}
