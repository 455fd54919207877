package com.application.fotodanz;

import android.view.View;

/**
 * Forwards the cancel click to the login activity; the view is ignored.
 */
final class CancelClickListener
  implements View.OnClickListener
{
  final UserLoginActivity activity;

  CancelClickListener(UserLoginActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    UserLoginActivity.onRegisterLaterClicked(activity);
  }
}
