/*
 * Register handler of the login screen; it calls the static UserLoginActivity.openRegistration
 * with the activity given at construction.
 */
package com.application.fotodanz;

import android.view.View;

/**
 * Forwards the register click to the login activity; the view is ignored.
 */
final class LoginRegisterListener
  implements View.OnClickListener
{
  final UserLoginActivity activity;

  LoginRegisterListener(UserLoginActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    UserLoginActivity.openRegistration(activity);
  }
}
