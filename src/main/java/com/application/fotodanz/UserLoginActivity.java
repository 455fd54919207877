/*
 * Lets the user pick an e-mail account from the device and log in, request a password reset, open
 * registration or skip it, reporting outcomes to the caller through result codes. onCreate builds
 * the account spinner with one placeholder entry and wires listener objects that are given this
 * activity. It also reads the ShowRegisterLater and RequestCode extras. Device accounts replace
 * the list once GET_ACCOUNTS is granted under request code 1002, which registers this activity for
 * account updates; onDestroy removes that registration. After each login or reset call to
 * AccountHelper, showProgress shows the dialog and schedules loginStatusHandler.
 */
package com.application.fotodanz;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.application.common.AccountHelper;
import com.application.common.FDSpinner;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class UserLoginActivity extends Activity implements OnAccountsUpdateListener  {
    
    /**
     * Static, so it is shared by every instance; onCreate sets it and clearAccountsReady resets
     * it.
     */
    static boolean accountsReady = false;
    private FDSpinner accountSpinner;
    /**
     * Raw list backing accountAdapter; it starts with a placeholder entry that has no
     * authenticator, and onAccountsUpdated clears it along with everything else.
     */
    private ArrayList accountItems;
    
    private AccountAdapter accountAdapter;
    AccountHelper accountHelper = new AccountHelper(); 
    
    private Button loginButton;
    private TextView forgotPasswordView;
    private TextView registerView;
    private TextView skipRegistrationView;
    
    /**
     * Stays null until updateSelectedAccount runs; the login and reset handlers send nothing while
     * it is null.
     */
    AccountEntry selectedAccount;
    EditText passwordField;

    private boolean showRegisterLater;
    /**
     * Taken from the RequestCode extra, or 0 when absent; onStart uses it to choose which sharing
     * notice to show.
     */
    private int requestCode;
    
    ProgressDialog m_ProgressDialog = null;
    Handler mHandler = new Handler();
    private long mProgressStartTime = 0;
    /**
     * Runnable that showProgress posts through mHandler; it is built with this activity.
     */
    Runnable loginStatusHandler = new LoginStatusHandler(this);
    
    private AlertDialog alertDialog;

    /**
     * The dialog title is set even when no account is selected, in which case nothing is sent and
     * no progress is shown. Otherwise the selected entry's string form is sent as the e-mail, with
     * the typed password and an empty third argument.
     */
    static void onLoginClicked(UserLoginActivity activity) {
        Log.v("ContactsAdder", "Login button clicked");
        activity.m_ProgressDialog.setTitle("Login");
        if (activity.selectedAccount != null) {
            String email = activity.selectedAccount.toString();
            String password = activity.passwordField.getText().toString();
            activity.accountHelper.login(email, password, "");
            activity.showProgress();
        }
    }

    /**
     * Sends only the selected entry's string form to AccountHelper.forgotPassword, then shows
     * progress; with no selection it only retitles the dialog.
     */
    static void onForgotPasswordClicked(UserLoginActivity activity) {
        Log.v("ContactsAdder", "Forgot password button clicked");
        activity.m_ProgressDialog.setTitle("Login");
        if (activity.selectedAccount != null) {
            String email = activity.selectedAccount.toString();
            activity.accountHelper.forgotPassword(email);
            activity.showProgress();
        }
    }

    /**
     * Resets the shared flag and always returns false.
     */
    static boolean clearAccountsReady() {
        accountsReady = false;
        return false;
    }

    /**
     * Starts registration with request code 3 and ShowRegisterLater true; onActivityResult passes
     * that activity's result code on as this one's and finishes.
     */
    static void openRegistration(UserLoginActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, UserRegistrationActivity.class);
        intent.putExtra("ShowRegisterLater", true);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Finishes with result code 3, the same code UserRegistrationActivity sets after its own
     * registerLater call.
     */
    static void onRegisterLaterClicked(UserLoginActivity activity) {
        Log.v("ContactsAdder", "Register Later button clicked");
        AccountHelper.registerLater();
        activity.setResult(3);
        activity.finish();
    }

    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView( R.layout.user_login );
           
            // Crash reporting is started only if no earlier activity started it; onResume repeats
            // the same check.
            if ( ! Fabric.isInitialized() )
                Fabric.with(this,  new Crashlytics(), new CrashlyticsNdk());

            accountSpinner = (FDSpinner) findViewById(R.id.loginAccountSpinner);
            passwordField = (EditText) findViewById(R.id.loginPasswordEditText);
            
            accountsReady = true;
            
            accountItems = new ArrayList();
            // Placeholder shown before any account is known; it has no authenticator and is
            // dropped when onAccountsUpdated rebuilds the list.
            accountItems.add(new AccountEntry(this, "Choose e-mail address", null));
            
            accountAdapter = new AccountAdapter(this, this, accountItems);
            accountSpinner.setAdapter(accountAdapter);
            
            loginButton = (Button)findViewById(R.id.loginLoginButton);
            loginButton.setOnClickListener(new LoginButtonListener(this));  

            forgotPasswordView = (TextView)findViewById(R.id.loginForgotPasswordTextView);
            forgotPasswordView.setOnClickListener(new LoginForgotPasswordListener(this));  

            registerView = (TextView)findViewById(R.id.loginRegisterTextView);
            registerView.setOnClickListener(new LoginRegisterListener(this));  
            
            skipRegistrationView = (TextView)findViewById(R.id.loginSkipRegistrationTextView);
            skipRegistrationView.setOnClickListener(new LoginRegisterLaterListener(this));  

            Bundle extras = getIntent().getExtras();
            
            // Without extras, the skip option is shown and no sharing notice is chosen.
            if (extras != null){
                showRegisterLater = extras.getBoolean("ShowRegisterLater", true);
                requestCode = extras.getInt("RequestCode", 0);
            }else{
                showRegisterLater = true;
                requestCode = 0;
            }

            if ( showRegisterLater ){
                skipRegistrationView.setVisibility(View.VISIBLE);
            }else{
                skipRegistrationView.setVisibility(View.INVISIBLE);
            }
            // One reusable alert; onStart replaces its title and message before each show.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("OK", null);
            builder.setCancelable(true);
            alertDialog = builder.create();
            
            m_ProgressDialog = new ProgressDialog(this);
            m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            m_ProgressDialog.setIndeterminate(true);
            // Not cancelable, so the back key and outside touches do not close it while a request
            // is pending.
            m_ProgressDialog.setCancelable(false);
            m_ProgressDialog.setMessage("Connecting");
        
            accountSpinner.setOnItemSelectedListener(new AccountSpinnerListener(this)); 
        }
        
        /**
         * Runs on every start, so the notice reappears each time the activity returns to the
         * foreground. Request codes 7, 9, 10 and 11 choose the SMS, Facebook, Twitter and general
         * sharing messages. Any other code shows nothing, and nothing is shown while the skip
         * option is visible.
         */
        protected void onStart(){
            super.onStart();

            if ( ! showRegisterLater ){
                switch(requestCode){
                    case 7:
                        alertDialog.setTitle("Sharing via SMS");
                        alertDialog.setMessage("You need to login to share your fotodanzes via SMS!");
                        alertDialog.show();
                        break;

                    case 9:
                        alertDialog.setTitle("Sharing on Facebook");
                        alertDialog.setMessage("You need to login to share your fotodanzes on Facebook!");
                        alertDialog.show();
                        break;

                    case 10:
                        alertDialog.setTitle("Sharing on Twitter");
                        alertDialog.setMessage("You need to login to share your fotodanzes on Twitter!");
                        alertDialog.show();
                        break;

                    case 11:
                        alertDialog.setTitle("Sharing");
                        alertDialog.setMessage("You need to login to share your fotodanzes!");
                        alertDialog.show();
                        break;
                }
            }
        }
        
        @Override
        protected void onStop() {
            // Closes the soft keyboard opened for the password field before the activity leaves
            // the screen.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
            super.onStop(); 
        }
        
        @Override
        public void onDestroy() {
            // Dismissing before destruction keeps the dialog from outliving the activity's window.
            m_ProgressDialog.dismiss();
            m_ProgressDialog = null;
            
            // Pairs with the addOnAccountsUpdatedListener call made once GET_ACCOUNTS is granted.
            AccountManager.get(this).removeOnAccountsUpdatedListener(this);
    
            super.onDestroy();
        }

    
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    
            // A result for request code 1003 carries an account name in KEY_ACCOUNT_NAME. If it
            // matches Android's e-mail pattern, it is appended and selected as the last spinner
            // entry. A name that fails the pattern, such as one with no @, shows an error dialog
            // instead.
            if (requestCode == 1003) {
    
                if (resultCode == RESULT_OK) {
                    Pattern emailPattern = Patterns.EMAIL_ADDRESS; 
    
                    AuthenticatorDescription[] authenticatorDescriptors = AccountManager.get(this).getAuthenticatorTypes();
    
                    String newAccount = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    // Same extra as newAccount; this copy becomes the new entry's label.
                    String fullEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
    
                    if (data != null && newAccount != null && emailPattern.matcher(newAccount).matches()) { 
    
                            // Null when no installed authenticator has the returned account type.
                            AuthenticatorDescription authenticatorDescription = findAuthenticatorDescription
                                    (data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE),authenticatorDescriptors);
    
                            AccountEntry newItem = new AccountEntry( this, fullEmail, authenticatorDescription);
    
                            accountItems.add( newItem );
                            accountAdapter.notifyDataSetChanged();
                            // Selecting the new last index and then reading the spinner makes the
                            // entry the selectedAccount that login uses.
                            accountSpinner.setSelection(accountItems.size() - 1);
    
                            updateSelectedAccount();
                    }else{
    
                        new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle("Could not get e-mail addres")
                            .setPositiveButton(R.string.alert_dialog_ok, new EmptyDialogListener(this))
                            .create()
                            .show();
                    }
                }
            } else if (requestCode == 3){
                // Passes the registration result straight back, for example 3 when registration
                // was skipped there.
                setResult(resultCode);
                finish();
            }
        }
        
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
          // An empty grantResults array means the request was cancelled, so nothing is done. For
          // request code 1002, each granted GET_ACCOUNTS entry registers this activity as an
          // account listener on the main thread. updateImmediately is true, so onAccountsUpdated
          // runs at once with the current accounts.
          if (grantResults.length > 0 ) {
              switch(requestCode) {
              case 1002:
                  boolean found = false;
                  for (int i = 0; i < permissions.length; i++) {
                      if (permissions[i].equals(Manifest.permission.GET_ACCOUNTS) &&  grantResults[i]==PackageManager.PERMISSION_GRANTED){
                          AccountManager ac = AccountManager.get(this);
                          try{
                              ac.addOnAccountsUpdatedListener(this, null, true);
                          }catch(SecurityException ex) {
                              Log.i("ContactsAdder", "Acount update listener security exception");
                          }finally {
                              // Set in finally, so a SecurityException while registering is still
                              // logged as granted.
                              found = true;
                          }
                      }
                  }
                  if ( found )
                      Crashlytics.log("LoginActiv onPermRes " + " GET_ACCOUNTS granted");
                  else
                      Crashlytics.log("LoginActiv onPermRes " + " GET_ACCOUNTS denied");
                  break;
              }
          }
        }

        @Override
        protected void onResume() {
            super.onResume();
            if ( ! Fabric.isInitialized() )
                Fabric.with(this,  new Crashlytics(), new CrashlyticsNdk());
        }

        @Override
        public void onAccountsUpdated(Account[] accounts) {
    
            Log.i("ContactsAdder", "Account list update detected");
            
            // Clearing drops the placeholder too, so after an update the spinner holds only real
            // accounts.
            accountItems.clear();
                 
            AuthenticatorDescription[] authenticatorDescriptors = AccountManager.get(this).getAuthenticatorTypes();
            
            for (int index = 0; index < accounts.length; index++) {
    
                AuthenticatorDescription authenticatorDescription = 
                    findAuthenticatorDescription(accounts[index].type, authenticatorDescriptors);
                
                // Keeps names with an @ after the first character: "a@b" (index 1) is kept, while
                // "@b" (index 0) and "bob" (-1) are dropped.
                if (accounts[index].name.indexOf("@") > 0){
                    AccountEntry newItem = new AccountEntry( this, accounts[index].name, authenticatorDescription);
                    accountItems.add( newItem );
                }
            }
            accountAdapter.notifyDataSetChanged();
        }
        
        /**
         * Linear search returning the first descriptor whose type equals the given one, or null
         * when none matches or type is null.
         */
        private static AuthenticatorDescription findAuthenticatorDescription(
                String type, AuthenticatorDescription[] dictionary) {
    
            AuthenticatorDescription result = null;
    
            for (int index = 0; index < dictionary.length; index++) {
    
                if (dictionary[index].type.equals(type)) {
                    result = dictionary[index];
                    break;
                }
            }
            return result;
        }


    /**
     * Must run after the spinner selection changes, since login and reset read selectedAccount
     * rather than the spinner.
     */
    final void updateSelectedAccount() {
        selectedAccount = (AccountEntry)accountSpinner.getSelectedItem();
    }

    /**
     * Removing before posting leaves at most one pending loginStatusHandler, so repeated clicks
     * don't queue several; it runs 100 ms later through mHandler.
     */
    final void showProgress() {
        m_ProgressDialog.show();
        mProgressStartTime = System.currentTimeMillis();
        mHandler.removeCallbacks(loginStatusHandler);
        mHandler.postDelayed(loginStatusHandler, 100);
    }

    @Override
        public void onBackPressed() {
            super.onBackPressed();
            
            setResult(RESULT_CANCELED);
        }

}
