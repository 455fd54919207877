/*
 * Before each test, starts the account server through AccountTestSupport, registers one account
 * with AccountHelper and waits for that request. It then deletes the stored e-mail and password
 * files so no saved login exists, and builds UserLoginActivity. Tests drive the screen with the
 * support helpers and check the result code, alert texts and AccountHelper's stored-login checks;
 * tearDown stops the server.
 */
package com.application.fotodanz;

import static com.application.fotodanz.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.application.common.AccountHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import accountserver.AccountServer;

/** Login screen against the account server stand-in, which holds one account. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest
{
	private AccountServer server;
	private UserLoginActivity activity;

	@Before
	public void setUp() throws Exception
	{
		server = startServer();
		AccountHelper helper = new AccountHelper();
		helper.register("ann@example.com", "secret12", "ann@example.com", "ann", "Ann", "Lee", "1", "18-22", "NZ");
		// Registration must complete before the screen is built, so the server already holds the
		// account when a test logs in.
		awaitRequest(helper);
		Context context = fotodanzApplication.getAppContext();
		// Removes credentials stored by earlier tests, so hasAccount starts false.
		context.deleteFile("ACCOUNTEMAIL");
		context.deleteFile("ACCOUNTPASS");
		activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private void login(String email, String password) throws InterruptedException
	{
		pickAccount(activity, R.id.loginAccountSpinner, email);
		type(activity, R.id.loginPasswordEditText, password);
		click(activity, R.id.loginLoginButton);
		// Waits for the activity's own helper, whose request the login button starts.
		awaitRequest(activity.accountHelper);
	}

	@Test
	public void loginWithPickedAccountReturnsOkAndKeepsCredentials() throws Exception
	{
		login("ann@example.com", "secret12");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertTrue(AccountHelper.hasAccount(activity));
	}

	@Test
	public void wrongPasswordAndUnknownEmailShowTheirAlerts() throws Exception
	{
		// Both failures happen on the same activity; each shows its own alert title, and neither
		// finishes the screen or stores credentials.
		login("ann@example.com", "wrong123");
		assertEquals("Wrong password", alertTitle());
		login("bob@example.com", "secret12");
		assertEquals("Wrong e-mail address", alertTitle());
		assertFalse(activity.isFinishing());
		assertFalse(AccountHelper.hasAccount(activity));
	}

	@Test
	public void malformedEmailFromPickerShowsAlert()
	{
		// An address without an @ is rejected as it is picked, before any request, and
		// selectedAccount stays null.
		pickAccount(activity, R.id.loginAccountSpinner, "ann.example.com");
		assertEquals("Could not get e-mail addres", alertTitle());
		assertNull(activity.selectedAccount);
	}

	@Test
	public void forgotPasswordTellsMailSentOrNotFound() throws Exception
	{
		pickAccount(activity, R.id.loginAccountSpinner, "ann@example.com");
		// The forgot-password link sends a request for the picked address. A known address gets
		// the mail-sent message, and an unknown one gets the not-found message.
		click(activity, R.id.loginForgotPasswordTextView);
		awaitRequest(activity.accountHelper);
		assertEquals(23, activity.accountHelper.getStatus());
		assertTrue(alertMessage().startsWith("We'll send an e-mail"));

		pickAccount(activity, R.id.loginAccountSpinner, "bob@example.com");
		click(activity, R.id.loginForgotPasswordTextView);
		awaitRequest(activity.accountHelper);
		assertEquals("E-mail address not found in our database", alertMessage());
	}

	@Test
	public void unreachableServerShowsConnectivityAlert() throws Exception
	{
		// Stopping the server first makes the login request fail to connect.
		server.stop();
		login("ann@example.com", "secret12");
		assertEquals("Connectivity", alertTitle());
	}

	@Test
	public void registerLaterReturns3AndLetsLoginBeSkipped()
	{
		assertFalse(AccountHelper.canSkipLogin(activity));
		// The skip link returns result code 3, finishes, and records that login may be skipped
		// later.
		click(activity, R.id.loginSkipRegistrationTextView);
		assertEquals(3, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertTrue(AccountHelper.canSkipLogin(activity));
	}

	@Test
	public void registrationOpensForResult3AndItsResultIsHandedOn()
	{
		// Registration starts for request code 3 with ShowRegisterLater set, and the result it
		// returns is passed on as this screen's own result.
		click(activity, R.id.loginRegisterTextView);
		ShadowActivity.IntentForResult registration = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3, registration.requestCode);
		assertTrue(registration.intent.getBooleanExtra("ShowRegisterLater", false));
		shadowOf(activity).receiveResult(registration.intent, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}
}
