/*
 * Reacts to selections in the registration screen's account spinner. It works the same way as the
 * login screen's listener, but it uses UserRegistrationActivity and that class's static
 * accountsReady flag.
 */
package com.application.fotodanz;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.common.AccountPicker;

final class RegistrationAccountSpinnerListener
  implements AdapterView.OnItemSelectedListener
{
  final UserRegistrationActivity activity;

  RegistrationAccountSpinnerListener(UserRegistrationActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
  {
    // A set accountsReady flag takes up this one selection and clears the flag, so no picker opens
    // and the selected account is not updated.
    if (UserRegistrationActivity.accountsReady) {
      UserRegistrationActivity.clearAccountsReady();
    } else if (adapterView.getItemAtPosition(position).toString().equals("Choose e-mail address")) {
      Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google",
          "com.google.android.legacyimap", "com.outlook.Z7.eas", "com.facebook.auth.login",
          "com.twitter.android.auth.login"}, false, null, null, null, null);
      activity.startActivityForResult(intent, 1003);
    } else {
      activity.updateSelectedAccount();
    }
  }
  
  @Override
  public final void onNothingSelected(AdapterView<?> adapterView) {}
}
