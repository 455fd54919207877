/*
 * Shows a splash screen, then routes the user through a privacy-policy agreement, an optional
 * login and runtime permissions before starting CaptureActivity and finishing itself. Once the
 * splash view is first laid out, a 2.5-second Timer is started, and a tap can cut it short. The
 * timer task and the tap share the atomic timerFinished flag, so only the first of them leads to
 * checkPrivacyPolicy. That check either shows PrivacyPolicyDialog, defers to onResume through
 * resumePending while paused, or calls proceedToNextScreen. From there the path goes to
 * UserLoginActivity and onActivityResult, to a permission request and onRequestPermissionsResult,
 * or straight to CaptureActivity.
 */
package com.application.fotodanz;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.common.AccountHelper;
import com.application.common.AppPaths;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listens to its own splash view for taps and layout passes, and receives the privacy dialog's
 * accept and decline answers.
 */
public class FotoDanzActivity extends Activity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, PrivacyPolicyListener {
	private FrameLayout splashHelpView;
	/**
	 * onGlobalLayout can fire on every layout pass, so this flag limits the timer start and the
	 * stored-account login to the first pass.
	 */
	private boolean layoutHandled;

	/**
	 * Created in onCreate, so it posts to the main thread; the timer task runs on the Timer's own
	 * thread and uses it to reach the UI.
	 */
	Handler handler;
    /**
     * A timer to show the Splash Screen for a specified time.
     */
    private Timer timer;
    private SplashTimerTask splashTask;
    /**
     * Read and written from both the UI thread and the Timer thread; getAndSet lets whichever of
     * tap and timer comes first claim the transition.
     */
    AtomicBoolean timerFinished;

	// processing
	private ProgressDialog progressDialog;
    private AccountHelper accountHelper;
	
	// flags
	private boolean showHelp, paused, resumePending;

    // for privacy policy
    private String privacyPrefsName = "fotodanz_privacy";
    /**
     * The prefix alone is used as the preference key, so a single stored boolean records
     * acceptance.
     */
    private String privacyKeyPrefix = "privacy_";
    /**
     * Assigned only when the dialog is shown; the accept and decline callbacks dismiss it.
     */
    private PrivacyPolicyDialog privacyDialog;


    static {
        // initialize the shared application settings as early as possible
		AppPaths.init();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

        // Started here, before any Crashlytics.log call this activity makes later.
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        splashHelpView = (FrameLayout) findViewById(R.id.Splash_Help);
        splashHelpView.setOnClickListener(this);
		// The timer is started from onGlobalLayout, so the 2.5 seconds count from the first
		// layout, not from onCreate.
		splashHelpView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		
		this.showHelp = false;
        layoutHandled = false;
        timerFinished = new AtomicBoolean(false); 
		this.handler = new Handler();
        this.splashTask = new SplashTimerTask();

		Context context = fotodanzApplication.getAppContext();
		// A user with neither an account nor skip-login permission sees no touch hint and gets
		// ShowHelp set to true in the CaptureActivity intent.
		if(!AccountHelper.hasAccount(context) && !AccountHelper.canSkipLogin(context)) {
			// there are no preferences, hide the touch text
			findViewById(R.id.SplashTouchText).setVisibility(View.INVISIBLE);
			this.showHelp = true;
		}

		final TextView version_info = (TextView) findViewById(R.id.SplashScreen_Version_TextView);
        version_info.setText(fotodanzApplication.getVersionString());
        final TextView server_info = (TextView) findViewById(R.id.SplashScreen_ServerURL_TextView);
        server_info.setText(AppPaths.serverUrl);

        paused = false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

        // If the splash timer has not fired yet, it is cancelled and resumePending makes onResume
        // run the privacy check instead. paused stops checkPrivacyPolicy from committing a
        // fragment after state is saved.
        resumePending = false;
		if (!this.timerFinished.get() && timer != null) {
            // cancel the timer
            timer.cancel();
            timer = null;

            resumePending = true;
        }
        paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

        paused = false;

        // resumePending comes either from onSaveInstanceState cancelling the timer or from
        // checkPrivacyPolicy running while paused.
        if (resumePending) {
            // check for privacy policy
            checkPrivacyPolicy();
        }
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,  String permissions[], int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0) {
            switch (requestCode) {
                // 1002 is the code used by both proceedToNextScreen and onActivityResult when
                // requesting permissions.
                case 1002: {
                    boolean cameraGranted = false;
                    boolean audioGranted = false;
                    boolean storageGranted = false;
                    // permissions and grantResults are matched by index; each granted permission
                    // sets its own flag.
                    for(int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];
                        if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResult == PackageManager.PERMISSION_GRANTED) {
                            storageGranted = true;
                            // Storage is granted, so the app's directories are created where
                            // missing; extraDir only when extraDirEnabled is set.
                            if(!(new File(AppPaths.appDir).exists())) {
                                new File(AppPaths.appDir).mkdirs();
                            }
                            if(!(new File(AppPaths.workDir).exists())) {
                                new File(AppPaths.workDir).mkdirs();
                            }
                            if(!(new File(AppPaths.tempDir).exists())) {
                                new File(AppPaths.tempDir).mkdirs();
                            }
                            if(!(new File(AppPaths.outputDir).exists())) {
                                new File(AppPaths.outputDir).mkdirs();
                            }
                            if (AppPaths.extraDirEnabled) {
                                if(!(new File(AppPaths.extraDir).exists())) {
                                    new File(AppPaths.extraDir).mkdirs();
                                }
                            }
                        } else
                        if(permission.equals(Manifest.permission.CAMERA) && grantResult == PackageManager.PERMISSION_GRANTED) {
                            cameraGranted = true;
                        } else
                        if(permission.equals(Manifest.permission.RECORD_AUDIO) && grantResult == PackageManager.PERMISSION_GRANTED) {
                            audioGranted = true;
                        }
                    }
                    // The outcomes are only logged; CaptureActivity is started below whatever was
                    // granted or denied.
                    if(storageGranted) {
                        Crashlytics.log("FDActiv onPermRes  WRITE_EXTERNAL_STORAGE granted");
                    } else {
                        Crashlytics.log("FDActiv onPermRes  WRITE_EXTERNAL_STORAGE denied");
                    }
                    if(cameraGranted) {
                        Crashlytics.log("FDActiv onPermRes  CAMERA granted");
                    } else {
                        Crashlytics.log("FDActiv onPermRes  CAMERA denied");
                    }
                    if(audioGranted) {
                        Crashlytics.log("FDActiv onPermRes  RECORD_AUDIO granted");
                    } else {
                        Crashlytics.log("FDActiv onPermRes  RECORD_AUDIO denied");
                    }

                    // Start capture activity
                    Intent captureIntent = new Intent();
                    captureIntent.setClass(this, CaptureActivity.class);
                    captureIntent.putExtra("ShowHelp", this.showHelp);
                    startActivity(captureIntent);
                    // Finishing removes the splash from the back stack once CaptureActivity has
                    // been started.
                    finish();
                    break;
                }

                default:
                    break;
            }
        }
    }
	
	@Override
    protected void onDestroy() {
        // Dialog, helper and timer are released here; cancelling the timer discards the splash
        // task if it has not yet run.
        if (progressDialog != null) {
        	progressDialog.dismiss();
            progressDialog = null;
        }
        
    	if(accountHelper != null) {
        	accountHelper.release();
            accountHelper = null;
    	}
    	if (timer != null) {
        	timer.cancel();
        	timer.purge();
        	timer = null;
        }
    	splashTask = null;

 		super.onDestroy();
    }

	@Override
	public void onBackPressed() {
		// do not allow this.
	}

	/**
	 * A tap ends the splash early and always forces showHelp to true. Once the timer has fired,
	 * or an earlier tap has run the privacy check, the tap does nothing.
	 */
	@Override
	public void onClick(View v) {
		boolean finished = timerFinished.getAndSet(true);
		// showHelp is set even when finished is true, so a late tap still changes the ShowHelp
		// extra used by any later CaptureActivity start.
		showHelp = true;
		if (finished == false) {
			if (timer != null) {
	            // cancel the timer and dismiss the splash screen
				timer.cancel();
				timer = null;
			}
			
			// check for privacy policy
			checkPrivacyPolicy();
		}
	}

	@Override
	public void onGlobalLayout() {
		if (!layoutHandled) {
            paused = false;
			// One SplashTimerTask instance is created in onCreate, and a TimerTask can be
			// scheduled only once; layoutHandled keeps this from scheduling it a second time.
			// Example: first layout at 0 ms, task runs at 2500 ms.
			this.timer = new Timer();
		    this.timer.schedule(this.splashTask, 2500);

			layoutHandled = true;
			
			// Get the previous settings
			final Context context = fotodanzApplication.getAppContext();
			// With an account, the email and password are read from the app-private files
			// ACCOUNTEMAIL and ACCOUNTPASS, each with one read into a 128-byte buffer.
			if(AccountHelper.hasAccount(context)) {
				// user has valid preferences
				accountHelper = new AccountHelper();
				byte [] data = new byte[128];
				try {
					FileInputStream fis = fotodanzApplication.getAppContext().openFileInput("ACCOUNTEMAIL");
					int dataRead = fis.read(data);
					fis.close();
					final String email = new String(data, 0, dataRead);
					// The email bytes are cleared before the same buffer is reused for the
					// password.
					Arrays.fill(data, (byte)0);
					fis = fotodanzApplication.getAppContext().openFileInput("ACCOUNTPASS");
					dataRead = fis.read(data);
					fis.close();
					final String pass = new String(data, 0, dataRead);
					accountHelper.login(email, pass, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns null when the package manager cannot find this package.
	 */
	private PackageInfo getAppPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return info;
	}
	
	@Override
	public final void onPolicyAccepted() {
		// commit() writes the acceptance synchronously, so it is stored before the next screen
		// starts.
		privacyDialog.dismiss();
        getAppPackageInfo();
        String key = privacyKeyPrefix;
		SharedPreferences prefs = getSharedPreferences(privacyPrefsName, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, true);
		editor.commit();
    	
        proceedToNextScreen();
	}

	@Override
	public final void onPolicyDeclined() {
		// Nothing is stored on decline, so the dialog appears again on the next launch.
		privacyDialog.dismiss();
		finish();
	}
	
	/**
	 * Reached from a tap, the timer's posted runnable or onResume. Showing the dialog commits a
	 * fragment transaction, which throws IllegalStateException after onSaveInstanceState, so while
	 * paused the work waits for onResume.
	 */
	final void checkPrivacyPolicy() {
        getAppPackageInfo();
        String key = privacyKeyPrefix;
		SharedPreferences prefs = getSharedPreferences(privacyPrefsName, MODE_PRIVATE);
		boolean privacyAgreed = prefs.getBoolean(key, false);
		if (!privacyAgreed) {
			// check if we can commit the fragment or wait for onResume()
			if(!paused) {
		        FragmentTransaction ft = getFragmentManager().beginTransaction();
		        privacyDialog = new PrivacyPolicyDialog();
		        privacyDialog.show(ft, "Privacy_policy");
			} else {
				// Set the flag; handle in onResume()
				resumePending = true;
			}
		} else {
			proceedToNextScreen();
		}	
	}

    /**
     * Without an account and without canSkipLogin, UserLoginActivity runs with request code 6 and
     * onActivityResult continues from there. On M and later, each permission whose checkSelfPermission
     * result is not PERMISSION_GRANTED is requested. CaptureActivity is started here only when none is
     * pending; otherwise the start is left to the permission result.
     */
    private void proceedToNextScreen() {

        Context context = fotodanzApplication.getAppContext();
        if (AccountHelper.canSkipLogin(context) || AccountHelper.hasAccount(context)) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				ArrayList<String> permissionsNeeded = new ArrayList<String>();
				if(ActivityCompat.checkSelfPermission(this,
						Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					Crashlytics.log("FDActiv->DismissSplashScreen add CAMERA perm request");
					permissionsNeeded.add(Manifest.permission.CAMERA);
				}
				if(ActivityCompat.checkSelfPermission(this,
						Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					Crashlytics.log("FDActiv->DismissSplashScreen add RECORD_AUDIO perm request");
					permissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
				}
				if(ActivityCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					Crashlytics.log("FDActiv->DismissSplashScreen add WRITE_EXTERNAL_STORAGE perm request");
					permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				// Example: if CAMERA is already granted, the request holds RECORD_AUDIO then
				// WRITE_EXTERNAL_STORAGE, and onRequestPermissionsResult starts CaptureActivity.
				if (permissionsNeeded.size() > 0) {
					ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 1002);
				} else {
					Intent captureIntent = new Intent();
					captureIntent.setClass(FotoDanzActivity.this, CaptureActivity.class);
					captureIntent.putExtra("ShowHelp", FotoDanzActivity.this.showHelp);
					FotoDanzActivity.this.startActivity(captureIntent);
					finish();
				}
			} else {
				Intent captureIntent = new Intent();
				captureIntent.setClass(FotoDanzActivity.this, CaptureActivity.class);
				captureIntent.putExtra("ShowHelp", FotoDanzActivity.this.showHelp);
				FotoDanzActivity.this.startActivity(captureIntent);
				finish();
			}
		} else {
			Intent login = new Intent();
			login.setClass(this, UserLoginActivity.class);
			// Request code 6 is matched in onActivityResult, which continues the flow after login.
			startActivityForResult(login, 6);
		}

    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Request codes 3 and 6 are handled alike. RESULT_OK or result code 3 repeats the
		// permission check from proceedToNextScreen, RESULT_CANCELED closes the splash, and any
		// other result leaves it in place.
		super.onActivityResult(requestCode, resultCode, result);

		// 6 is the request code of the user login
        switch (requestCode) {
		case 3:
		case 6:
			switch(resultCode) {
			case Activity.RESULT_OK:
			case 3:
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					ArrayList<String> permissionsNeeded = new ArrayList<String>();
					if(ActivityCompat.checkSelfPermission(this,
							Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						Crashlytics.log("FDActiv resultslater add CAMERA perm request");
						permissionsNeeded.add(Manifest.permission.CAMERA);
					}
					if(ActivityCompat.checkSelfPermission(this,
							Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
						Crashlytics.log("FDActiv resultslater add RECORD_AUDIO perm request");
						permissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
					}
					if(ActivityCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						Crashlytics.log("FDActiv resultslater add WRITE_EXTERNAL_STORAGE perm request");
						permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					}
					if (permissionsNeeded.size() > 0) {
						ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 1002);
					} else {
						Intent captureIntent = new Intent();
						captureIntent.setClass(FotoDanzActivity.this, CaptureActivity.class);
						captureIntent.putExtra("ShowHelp", FotoDanzActivity.this.showHelp);
						FotoDanzActivity.this.startActivity(captureIntent);
						finish();
					}
				} else {
					Intent captureIntent = new Intent();
					captureIntent.setClass(FotoDanzActivity.this, CaptureActivity.class);
					captureIntent.putExtra("ShowHelp", FotoDanzActivity.this.showHelp);
					FotoDanzActivity.this.startActivity(captureIntent);
					finish();
				}
				break;
				
			case Activity.RESULT_CANCELED:
				finish();
				break;
				
			default:
				break;
			}
			break;
			
		}
	}

    /**
     * Runs on the Timer's background thread when the 2500 ms expire.
     */
    class SplashTimerTask extends TimerTask {

		@Override
		public void run() {
			// a tap at the same moment has run the privacy check and let the timer go
			if (!timerFinished.getAndSet(true)) handler.post(new SplashScreenRunnable(FotoDanzActivity.this));
			// The field is read once into a local so a concurrent clear from onClick cannot null
			// it between the check and purge.
			Timer current = timer;
			if (current != null) current.purge();
			timer = null;
		}
    	
    }
    
    /**
     * Posted by SplashTimerTask through handler, so checkPrivacyPolicy runs on the main thread.
     */
    class SplashScreenRunnable implements Runnable {
    	private Activity activity = null;
    	
    	SplashScreenRunnable(Activity activity) {
    		this.activity = activity;
    	}

 		@Override
		public void run() {
    		checkPrivacyPolicy();
		}

    }


}
