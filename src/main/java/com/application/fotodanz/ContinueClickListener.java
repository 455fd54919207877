package com.application.fotodanz;

import android.view.View;

/**
 * Forwards the continue click to the login activity; the view is ignored.
 */
final class ContinueClickListener
  implements View.OnClickListener
{
  final UserLoginActivity activity;

  ContinueClickListener(UserLoginActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    UserLoginActivity.openRegistration(activity);
  }
}
