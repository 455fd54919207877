/*
 * Drives the registration screen under Robolectric against an AccountServer that setUp starts and
 * tearDown stops around every test. Each test fills the form through the AccountTestSupport
 * helpers, presses register, and checks either the alert title or how the activity ended. Where a
 * request reaches the server, awaitRequest on that helper must return before the outcome is
 * checked.
 */
package com.application.fotodanz;

import static com.application.fotodanz.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;

import com.application.common.AccountHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;

/** Registration screen: its form checks, then registration against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserRegistrationActivityTest
{
	private AccountServer server;
	private UserRegistrationActivity activity;

	@Before
	public void setUp() throws Exception
	{
		server = startServer();
		activity = Robolectric.buildActivity(UserRegistrationActivity.class).setup().get();
	}

	@After
	public void tearDown()
	{
		// The server keeps its accounts in memory, so they do not outlive this server.
		server.stop();
	}

	/**
	 * Types only the password, so the other fields keep whatever earlier steps entered.
	 */
	private void register(String password)
	{
		type(activity, R.id.passwordEditText, password);
		click(activity, R.id.registerButton);
	}

	@Test
	public void formChecksThenRegistrationReturnsOkAndKeepsCredentials() throws Exception
	{
		// No account is picked yet, so the e-mail check fails first, even with a usable password.
		register("secret12");
		assertEquals("E-mail address not valid", alertTitle());

		pickAccount(activity, R.id.accountSpinner, "ann@example.com");
		// All letters, so the app shows the weak-password alert, and getStatus is checked without
		// awaiting any request.
		register("abcdefgh");
		assertEquals("Password to weak", alertTitle());
		assertEquals(0, activity.accountHelper.getStatus());

		type(activity, R.id.editScreenName, "ann");
		((Spinner) activity.findViewById(R.id.spinnerSex)).setSelection(1);
		((Spinner) activity.findViewById(R.id.spinnerAgeGroup)).setSelection(7);
		// Has letters and a non-letter and is 8 characters long, which passes the server's
		// password rule.
		register("secret!x");
		awaitRequest(activity.accountHelper);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertTrue(AccountHelper.hasAccount(activity));
	}

	@Test
	public void takenEmailShowsAlert() throws Exception
	{
		AccountHelper helper = new AccountHelper();
		// A separate helper registers the address first, so the activity's request is answered
		// with code 3, e-mail taken.
		helper.register("ann@example.com", "secret12", "ann@example.com", "", "", "", "0", "13-17", "");
		awaitRequest(helper);
		pickAccount(activity, R.id.accountSpinner, "ann@example.com");
		register("other123");
		awaitRequest(activity.accountHelper);
		assertEquals("This e-mail address is already taken", alertTitle());
		// After the alert the activity stays open rather than finishing.
		assertFalse(activity.isFinishing());
	}
}
