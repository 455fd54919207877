/*
 * Runs the splash screen under Robolectric against an account server started before each test,
 * covering the consent dialog, where the activity goes next and the folder set-up. Tests reach the
 * login or capture screen either by accepting the privacy policy and answering the login request,
 * or by storing consent and registering later up front. Helpers from AccountTestSupport start the
 * server, click views and poll for conditions.
 */
package com.application.fotodanz;

import static com.application.fotodanz.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.application.common.AccountHelper;
import com.application.common.AppPaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import accountserver.AccountServer;

/** Splash screen, privacy consent and the way on to login or capture. */
@RunWith(RobolectricTestRunner.class)
public class FotoDanzActivityTest
{
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private AccountServer server;

	@Before
	public void setUp() throws Exception
	{
		// started fresh for every test and stopped in tearDown
		server = startServer();
	}

	@After
	public void tearDown()
	{
		server.stop();
		// appDir is cleared and AppPaths.init() is called again so the folders one test points
		// into its temporary directory are not left for the next
		AppPaths.appDir = null;
		AppPaths.init();
	}

	private static FotoDanzActivity startSplash()
	{
		FotoDanzActivity activity = Robolectric.buildActivity(FotoDanzActivity.class).setup().get();
		// runs work the activity posted while starting, so the views show their first state
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static PrivacyPolicyDialog privacyDialog(Activity activity)
	{
		return (PrivacyPolicyDialog) activity.getFragmentManager().findFragmentByTag("Privacy_policy");
	}

	private static boolean consentStored(Context context)
	{
		// consent is the boolean "privacy_" in the "fotodanz_privacy" preferences; false when it
		// was never written
		return context.getSharedPreferences("fotodanz_privacy", Context.MODE_PRIVATE).getBoolean("privacy_", false);
	}

	@Test
	public void splashShowsVersionAndServerThenAsksForConsentAfterTimer() throws Exception
	{
		FotoDanzActivity activity = startSplash();
		assertEquals("Version 1.0 (1)", ((TextView) activity.findViewById(R.id.SplashScreen_Version_TextView)).getText().toString());
		assertEquals(AppPaths.serverUrl, ((TextView) activity.findViewById(R.id.SplashScreen_ServerURL_TextView)).getText().toString());
		// the touch prompt stays hidden while consent is still missing
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.SplashTouchText).getVisibility());
		assertNull(privacyDialog(activity));
		activity.onBackPressed();
		// back on the splash does not close it
		assertFalse(activity.isFinishing());

		// the dialog appears only after the splash timer, which runs in real time
		waitFor(() -> privacyDialog(activity) != null);
	}

	@Test
	public void acceptedConsentIsStoredAndLoginOpensThenCaptureFollowsLoginSuccess() throws Exception
	{
		FotoDanzActivity activity = startSplash();
		// with no consent stored, a click on the splash opens the privacy dialog at once
		click(activity, R.id.Splash_Help);
		Dialog dialog = privacyDialog(activity).getDialog();
		TextView policy = dialog.findViewById(R.id.privacyPolicyTextView);
		// the policy text is filled in later, so it is awaited before the checkbox is used
		waitFor(() -> policy.getText().toString().contains("Crash logs"));
		Button accept = dialog.findViewById(R.id.privacyPolicyAcceptButton);
		// accept stays disabled until the checkbox is ticked
		assertFalse(accept.isEnabled());
		((CheckBox) dialog.findViewById(R.id.AcceptPrivacyCheckBox)).setChecked(true);
		assertTrue(accept.isEnabled());
		accept.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(consentStored(activity));
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		// login is started for a result with request code 6
		assertEquals(6, login.requestCode);
		assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());

		// the capture screen follows a successful login only when these three permissions are
		// granted
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void declinedConsentClosesTheAppAndIsNotStored()
	{
		FotoDanzActivity activity = startSplash();
		click(activity, R.id.Splash_Help);
		// cancelling the dialog counts as a decline, which closes the splash and leaves no consent
		// stored
		privacyDialog(activity).getDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertFalse(consentStored(activity));
	}

	@Test
	public void rotationWhileConsentIsAskedIsNoDecline()
	{
		ActivityController<FotoDanzActivity> controller = Robolectric.buildActivity(FotoDanzActivity.class).setup();
		FotoDanzActivity activity = controller.get();
		click(activity, R.id.Splash_Help);
		// recreate() stands in for a rotation; the old activity must not finish and the dialog
		// must show again on the new one
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertTrue(privacyDialog(controller.get()).getDialog().isShowing());
	}

	@Test
	public void withConsentAndRegisterLaterGrantedPermissionsCreateFoldersAndStartCapture()
	{
		String root = folder.getRoot().getAbsolutePath() + File.separator;
		// all four folders point into the temporary folder so the test can check they get created
		AppPaths.appDir = root + "app/";
		AppPaths.workDir = root + "app/work/";
		AppPaths.tempDir = root + "app/temp/";
		AppPaths.outputDir = root + "app/album/";
		fotodanzApplication.getAppContext().getSharedPreferences("fotodanz_privacy", Context.MODE_PRIVATE)
			.edit().putBoolean("privacy_", true).commit();
		// stored consent plus registerLater skip both the dialog and the login
		AccountHelper.registerLater();

		FotoDanzActivity activity = startSplash();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.SplashTouchText).getVisibility());
		click(activity, R.id.Splash_Help);
		assertNull(privacyDialog(activity));
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1002, request.requestCode);
		assertEquals(3, request.requestedPermissions.length);

		// 0 is PERMISSION_GRANTED for each of the three permissions; the result is fed straight
		// into the activity under request code 1002
		activity.onRequestPermissionsResult(1002, request.requestedPermissions, new int[] {0, 0, 0});
		for (String dir : new String[] {AppPaths.appDir, AppPaths.workDir, AppPaths.tempDir, AppPaths.outputDir})
			assertTrue(dir, new File(dir).isDirectory());
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		// on this path the capture screen is asked to show its help
		assertTrue(capture.getBooleanExtra("ShowHelp", false));
		assertTrue(activity.isFinishing());
	}
}
