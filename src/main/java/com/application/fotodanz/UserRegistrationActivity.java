/*
 * Registers a new account from an e-mail chosen among the device accounts, plus a password and
 * profile fields, and also offers login, password reset and skipping registration. Its lifecycle,
 * account list and progress handling follow UserLoginActivity: a placeholder spinner entry, and
 * account updates registered once GET_ACCOUNTS is granted under request code 1002. After each
 * AccountHelper call, showProgress schedules registrationStatusHandler. onRegisterClicked checks,
 * in order, that an account is selected, that it matches the e-mail pattern and that the password
 * is strong enough. It shows a dialog at the first failure and otherwise sends every field to
 * AccountHelper.register.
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
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.application.common.AccountHelper;
import com.application.common.FDSpinner;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class UserRegistrationActivity extends Activity implements OnAccountsUpdateListener 
{
    /**
     * Static flag shared by all instances, set in onCreate and reset by clearAccountsReady; it is
     * separate from UserLoginActivity's flag of the same name.
     */
    static boolean            accountsReady = false;
    private FDSpinner         accountSpinner;
    EditText                  passwordField;
    EditText                  screenNameField;
    EditText                  firstNameField;
    EditText                  lastNameField;
    Spinner                   sexSpinner;
    Spinner                   ageGroupSpinner;
    EditText                  countryField;
    
    /**
     * Null until updateSelectedAccount runs; login and reset send nothing, and registration shows
     * an invalid e-mail dialog, while it is null.
     */
    AccountEntry              selectedAccount;

    private Button            registerButton;
    private Button            registerLaterButton;
    private Button            loginButton;
    private Button            forgotPasswordButton;
    
    private ArrayList         accountItems;
    private AccountAdapter accountAdapter;
    AccountHelper accountHelper = new AccountHelper();
    
    ProgressDialog            progressDialog = null;
    
    private boolean           showRegisterLater;
    /**
     * From the RequestCode extra, or 0 when absent; it picks the sharing notice in onStart.
     */
    private int               requestCode;
    
    private long              progressStartTime = 0;
    private AlertDialog       alertDialog;
    
    Handler handler = new Handler();
    /**
     * Posted 100 ms after each showProgress call; it is built with this activity.
     */
    Runnable registrationStatusHandler = new RegistrationStatusHandler(this);

    /**
     * Sends the selected entry's string form and the password, with an empty third argument, to
     * AccountHelper.login; with no selection only the dialog title changes.
     */
    static void onLoginClicked(UserRegistrationActivity activity) {
        Log.v("ContactsAdder", "Login button clicked");
        activity.progressDialog.setTitle("Login");
        if (activity.selectedAccount != null) {
            String email = activity.selectedAccount.toString();
            String password = activity.passwordField.getText().toString();
            activity.accountHelper.login(email, password, "");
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
     * Sends only the e-mail to AccountHelper.forgotPassword and shows progress, or merely retitles
     * the dialog when no account is selected.
     */
    static void onForgotPasswordClicked(UserRegistrationActivity activity) {
        Log.v("ContactsAdder", "Forgot password button clicked");
        activity.progressDialog.setTitle("Login");
        if (activity.selectedAccount != null) {
            String email = activity.selectedAccount.toString();
            activity.accountHelper.forgotPassword(email);
            activity.showProgress();
        }
    }

    /**
     * Finishes with result code 3, which UserLoginActivity passes on to its own caller when it
     * started this activity.
     */
    static void onRegisterLaterClicked(UserRegistrationActivity activity) {
        Log.v("ContactsAdder", "Register Later button clicked");
        AccountHelper.registerLater();
        activity.setResult(3);
        activity.finish();
    }

    /**
     * Starts crash reporting only if no earlier activity did.
     */
    @Override
    protected final void onResume() {
        super.onResume();
        if ( ! Fabric.isInitialized() )
            Fabric.with(this,  new Crashlytics(), new CrashlyticsNdk());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) 
    {
        Log.v("ContactsAdder", "Activity State: onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_registration);
        
        if ( ! Fabric.isInitialized() )
            Fabric.with(this,  new Crashlytics(), new CrashlyticsNdk());

        accountSpinner = (FDSpinner) findViewById(R.id.accountSpinner);
        passwordField = (EditText) findViewById(R.id.passwordEditText);
        screenNameField = (EditText) findViewById(R.id.editScreenName);
        firstNameField = (EditText) findViewById(R.id.editFirstName);
        lastNameField = (EditText) findViewById(R.id.editLastName);
 

        sexSpinner = (Spinner) findViewById(R.id.spinnerSex);
        // Order matters: onRegisterClicked sends the selected item's id, and for an ArrayAdapter
        // that id is the list position.
        List<String> sexList = new ArrayList<String>();
        sexList.add("Male");
        sexList.add("Female");
        
        ArrayAdapter<String> sexAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, sexList);
        sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexSpinner.setAdapter(sexAdapter);
        

        ageGroupSpinner = (Spinner) findViewById(R.id.spinnerAgeGroup);
        // Labels are sent as text, so changing a label changes the value registered.
        List<String> ageList = new ArrayList<String>();
        ageList.add("13-17");
        ageList.add("18-22");
        ageList.add("23-27");
        ageList.add("28-32");
        ageList.add("33-37");
        ageList.add("38-47");
        ageList.add("48-57");
        ageList.add("58+");
        
        ArrayAdapter<String> ageGroupAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, ageList);
        ageGroupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageGroupSpinner.setAdapter(ageGroupAdapter);
        

        countryField = (EditText) findViewById(R.id.editCountry);
        
        registerButton = (Button) findViewById(R.id.registerButton);
        registerLaterButton = (Button) findViewById(R.id.registerLaterButton);
        loginButton = (Button) findViewById(R.id.loginButton);
        forgotPasswordButton = (Button) findViewById(R.id.btForgotPwd);

        accountsReady = true;

        accountItems = new ArrayList();
        // Placeholder with no authenticator, shown until the device accounts arrive;
        // onAccountsUpdated clears it with the rest.
        accountItems.add(new AccountEntry(this, "Choose e-mail address", null));

        accountAdapter = new AccountAdapter(this, this, accountItems);
        accountSpinner.setAdapter(accountAdapter);
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        // The back key and outside touches cannot close it while a request runs.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Connecting");

        Bundle extras = getIntent().getExtras();
        // Without extras, showRegisterLater is true, which suppresses the sharing notice in
        // onStart.
        if (extras != null){
            showRegisterLater = extras.getBoolean("ShowRegisterLater", true);
            requestCode = extras.getInt("RequestCode", 0);
        }else{
            showRegisterLater = true;
            requestCode = 0;
        }

        // One reusable alert whose title and message onStart replaces before each show.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("OK", null);
        builder.setCancelable(true);
        alertDialog = builder.create();  
        
        accountSpinner.setOnItemSelectedListener(new RegistrationAccountSpinnerListener(this)); 
        loginButton.setOnClickListener(new RegisterLoginButtonListener(this));  
        forgotPasswordButton.setOnClickListener(new RegisterForgotPasswordListener(this));  
        registerButton.setOnClickListener(new RegisterButtonListener(this));  
        registerLaterButton.setOnClickListener(new RegisterLaterListener(this));
    }
    
    /**
     * Runs each time the activity becomes visible, so the notice repeats on return. Codes 7, 9, 10
     * and 11 choose the SMS, Facebook, Twitter and general sharing text; other codes show nothing.
     */
    protected final void onStart(){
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
        // Makes links in the terms and privacy text respond to taps; the null check allows layouts
        // without that view.
        TextView textView = (TextView) findViewById(R.id.textview_terms_and_privacy);
        if (textView != null)
            textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    @Override
    protected final void onStop() {
        // Hides the soft keyboard tied to the password field's window before the activity leaves
        // the screen.
        InputMethodManager imm = (InputMethodManager)getSystemService(
              Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        super.onStop(); 
    }
    
    @Override
    public final void onDestroy() {
        // The dialog is dismissed before destruction so it does not outlive the window; then the
        // account listener added on permission grant is removed.
        progressDialog.dismiss();
        progressDialog = null;
        
        AccountManager.get(this).removeOnAccountsUpdatedListener(this);

        super.onDestroy();
    }

    
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 1003 is handled here. The returned account name must match Android's
        // e-mail pattern to be appended and selected as the last spinner entry; otherwise an error
        // dialog is shown.
        if (requestCode == 1003) {

            if (resultCode == RESULT_OK) {
                Pattern emailPattern = Patterns.EMAIL_ADDRESS; 

                AuthenticatorDescription[] authenticatorDescriptors = AccountManager.get(this).getAuthenticatorTypes();

                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                // Same extra as accountName; this copy labels the new entry.
                String accountFullEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                if (data != null && accountName != null && emailPattern.matcher(accountName).matches()) { 

                        // Null when no installed authenticator matches the returned type.
                        AuthenticatorDescription authenticatorDescription = findAuthenticatorDescription
                                (data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE),authenticatorDescriptors);

                        AccountEntry newItem = new AccountEntry( this, accountFullEmail, authenticatorDescription);

                        accountItems.add( newItem );
                        accountAdapter.notifyDataSetChanged();
                        // Selects the new entry, then copies it into selectedAccount, which
                        // registration reads.
                        accountSpinner.setSelection(accountItems.size() - 1);

                        updateSelectedAccount();
                }else{

                    new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("Could not get e-mail addres")
                        .setPositiveButton(R.string.alert_dialog_ok, new RegisterEmailErrorListener(this))
                        .create()
                        .show();
                }
            }
        }
    }
    
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // An empty grantResults means the request was cancelled. Under 1002, a granted GET_ACCOUNTS
      // registers this activity for account changes on the main thread, with an immediate first
      // call to onAccountsUpdated. The outcome is logged to Crashlytics.
      if (grantResults.length > 0 ) {
          switch(requestCode) {
          case 1002:
              boolean found = false;
              for (int i = 0; i < permissions.length; i++) {
                  if (permissions[i].equals(Manifest.permission.GET_ACCOUNTS) &&  grantResults[i]==PackageManager.PERMISSION_GRANTED){
                      AccountManager ac = AccountManager.get(this);
                      ac.addOnAccountsUpdatedListener(this, null, true);
                      found = true;
                  }
              }
              if ( found )
                  Crashlytics.log("RegisterActiv onPermRes " + " GET_ACCOUNTS granted");
              else
                  Crashlytics.log("RegisterActiv onPermRes " + " GET_ACCOUNTS denied");

              break;
          }
      }
    }

    @Override
    public final void onAccountsUpdated(Account[] accounts) {

        Log.i("ContactsAdder", "Account list update detected");
        
        // Clearing removes the placeholder too, so afterwards the spinner lists only real
        // accounts.
        accountItems.clear();
             
        AuthenticatorDescription[] authenticatorDescriptors = AccountManager.get(this).getAuthenticatorTypes();
        
        for (int index = 0; index < accounts.length; index++) {

            AuthenticatorDescription authenticatorDescription = 
                findAuthenticatorDescription(accounts[index].type, authenticatorDescriptors);
            
            // Keeps names with an @ past the first character: "a@b" is kept, while "@b" and "bob"
            // are dropped.
            if (accounts[index].name.indexOf("@") > 0){
                AccountEntry newItem = new AccountEntry( this, accounts[index].name, authenticatorDescription);
                accountItems.add( newItem );
            }
        }
        accountAdapter.notifyDataSetChanged();
    }
    
    /**
     * Linear scan returning the first descriptor of the given type, or null when there is none or
     * type is null.
     */
    private static AuthenticatorDescription findAuthenticatorDescription(
            final String type,
            final AuthenticatorDescription[] dictionary)
    {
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
     * Copies the spinner's current item into selectedAccount; the click handlers read only that
     * field.
     */
    final void updateSelectedAccount() {
        selectedAccount = (AccountEntry)accountSpinner.getSelectedItem();
    }
    
    /**
     * Removing first leaves at most one pending registrationStatusHandler, which then runs 100 ms
     * later through handler.
     */
    final void showProgress() {
        progressDialog.show();
        progressStartTime = System.currentTimeMillis();
        handler.removeCallbacks(registrationStatusHandler);
        handler.postDelayed(registrationStatusHandler, 100);
    }

    @Override
        public final void onBackPressed() {
            super.onBackPressed();
            
            setResult(RESULT_CANCELED);
        }

    /**
     * The checks stop at the first failure and show a dialog: first no selected account, then a
     * string form that fails the e-mail pattern, then a weak password. The progress dialog is
     * shown only after AccountHelper.register is called with everything passing.
     */
    static void onRegisterClicked(UserRegistrationActivity activity) {
        Log.v("ContactsAdder", "Register button clicked");
        activity.progressDialog.setTitle("Register");
        if (activity.selectedAccount == null) {
            new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("E-mail address not valid")
                .setMessage("Please choose a valid e-mail address.")
                .setPositiveButton(R.string.alert_dialog_ok, new InvalidEmailDialogListener(activity))
                .create()
                .show();
        } else {
            String email = activity.selectedAccount.toString();
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            AccountManager.get(activity).getAuthenticatorTypes();
            if (!emailPattern.matcher(email).matches()) {
                new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("E-mail address not valid")
                    .setMessage("Please choose a valid e-mail address.")
                    .setPositiveButton(R.string.alert_dialog_ok, new MalformedEmailDialogListener(activity))
                    .create()
                    .show();
            } else {
                // The check below needs at least 8 characters, a letter, and a digit or one of the
                // listed symbols. "abcdefg1" and "abcdefg!" pass. "abcdefgh" fails for lacking a
                // digit or symbol, "12345678" for lacking a letter, and "abc1" for length.
                String password = activity.passwordField.getText().toString();
                // at least 8 characters, one letter and one digit or special character
                if (password.length() >= 8 && password.matches("^(?=.*[0-9]|.*[$@$!%*#?&^*+=-])(?=.*[A-Za-z]).{8,}$")) {
                    String screenName = activity.screenNameField.getText().toString();
                    String firstName = activity.firstNameField.getText().toString();
                    String lastName = activity.lastNameField.getText().toString();
                    // Sends the position-based id as text, "0" for Male and "1" for Female.
                    String sex = Integer.toString((int) activity.sexSpinner.getSelectedItemId());
                    String ageGroup = activity.ageGroupSpinner.getSelectedItem().toString();
                    String country = activity.countryField.getText().toString();
                    // The e-mail is passed as both the first and the third argument.
                    activity.accountHelper.register(email, password, email, screenName, firstName, lastName, sex, ageGroup, country);
                    activity.showProgress();
                } else {
                    new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("Password to weak")
                        .setMessage("Password must be at least 8 characters long. It must combine at least one letter and one number or special character.")
                        .setPositiveButton(R.string.alert_dialog_ok, new WeakPasswordDialogListener(activity))
                        .create()
                        .show();
                }
            }
        }
    }
    
}
