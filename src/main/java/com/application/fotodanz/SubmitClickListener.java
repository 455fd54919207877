package com.application.fotodanz;

import android.view.View;

/**
 * Forwards the submit click to the login activity; the view is ignored.
 */
final class SubmitClickListener
  implements View.OnClickListener
{
  final UserLoginActivity activity;

  SubmitClickListener(UserLoginActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    UserLoginActivity.onForgotPasswordClicked(activity);
  }
}
