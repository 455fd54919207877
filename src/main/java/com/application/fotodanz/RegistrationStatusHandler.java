/*
 * Polls the registration request state held by UserRegistrationActivity's accountHelper until that
 * state settles. While the status is 2, it reposts the activity's registrationStatusHandler on the
 * activity's handler after 100 ms, so the checks repeat until the value changes. Any other status
 * hides progressDialog. Status 1 then sets RESULT_OK and finishes the activity, while each error
 * status opens an alert whose OK button gets a Registration-prefixed listener built with this
 * handler. Statuses map to the same alerts as in LoginStatusHandler.
 */
package com.application.fotodanz;

import android.app.Activity;
import android.app.AlertDialog;

final class RegistrationStatusHandler
  implements Runnable
{
  final UserRegistrationActivity activity;

  RegistrationStatusHandler(UserRegistrationActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    // Status 2 means the request is still running, so check again shortly
    if (activity.accountHelper.getStatus() == 2) {
      // Waits 100 ms before posting registrationStatusHandler again; polling lasts as long as the status
      // stays 2.
      activity.handler.postDelayed(activity.registrationStatusHandler, 100L);
    }
    else
    {
      // The dialog is hidden before the status is examined, so a status outside the handled set
      // leaves the screen with no progress dialog and no alert.
      activity.progressDialog.hide();
      if (activity.accountHelper.getStatus() == 1)
      {
        // Only status 1 closes the registration screen, reporting RESULT_OK to its caller.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
      }
      else if (activity.accountHelper.getStatus() == 3)
      {
        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info).setTitle("This e-mail address is already taken").setPositiveButton(R.string.alert_dialog_ok, new RegistrationTakenDialogListener(this)).create().show();
      }
      else if (activity.accountHelper.getStatus() == 4)
      {
        // Statuses 3, 4 and 5 show alerts with a title only, while 6, 23, 24, 7 and 8 also set a
        // message.
        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info).setTitle("Wrong e-mail address").setPositiveButton(R.string.alert_dialog_ok, new RegistrationWrongEmailDialogListener(this)).create().show();
      }
      else if (activity.accountHelper.getStatus() == 5)
      {
        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info).setTitle("Wrong password").setPositiveButton(R.string.alert_dialog_ok, new RegistrationWrongPasswordDialogListener(this)).create().show();
      }
      else if (activity.accountHelper.getStatus() == 6)
      {
        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info).setTitle("Invalid password").setMessage("Passwords must conform to the password strength requirements configured for the default provider").setPositiveButton(R.string.alert_dialog_ok, new RegistrationInvalidPasswordDialogListener(this)).create().show();
      }
      else if (activity.accountHelper.getStatus() == 23)
      {
        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info).setTitle("Recover Password").setMessage("We'll send an e-mail to the provided email address, to help you recover your account").setPositiveButton(R.string.alert_dialog_ok, new RegistrationRecoverPasswordDialogListener(this)).create().show();
      }
      else if (activity.accountHelper.getStatus() == 24)
      {
        // Status 23 confirms that a recovery e-mail will be sent, and status 24 says the address
        // was not found. Both alerts use the same Recover Password title.
        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info).setTitle("Recover Password").setMessage("E-mail address not found in our database").setPositiveButton(R.string.alert_dialog_ok, new RegistrationEmailNotFoundDialogListener(this)).create().show();
      }
      else if ((activity.accountHelper.getStatus() == 8) || (activity.accountHelper.getStatus() == 7))
      {
        // Statuses 7 and 8 share one connectivity alert, which is shown with the alert icon
        // instead of the info icon.
        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Connectivity").setMessage("Connection error or no connectivity!").setPositiveButton(R.string.alert_dialog_ok, new RegistrationConnectivityDialogListener(this)).create().show();
      }
    }
  }
}
