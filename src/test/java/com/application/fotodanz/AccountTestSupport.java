/*
 * Helpers shared by the activity tests. They start the account server and point AppPaths.serverUrl
 * at it, wait in real time for background work while draining the main looper, answer the account
 * picker's request, type into and click views, and read the latest alert dialog.
 */
package com.application.fotodanz;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.application.common.AccountHelper;
import com.application.common.AppPaths;
import com.application.common.FDSpinner;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Helpers of the account tests: the account server stand-in on a free port, waiting for
 * AccountHelper's worker, picking an e-mail through the account picker.
 */
public final class AccountTestSupport
{
	public static AccountServer startServer() throws Exception
	{
		AccountServer server = new AccountServer(0);
		server.start();
		// The URL is built from getPort after start, so it names the port actually in use.
		AppPaths.serverUrl = "http://localhost:" + server.getPort() + "/";
		return server;
	}

	/** Waits (real time) until the condition holds, running the main looper meanwhile. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Gives up after ten seconds, and the final assert then fails the test instead of leaving
		// it hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Waits for the request to end, then lets the 100 ms status poll run. */
	public static void awaitRequest(AccountHelper helper) throws InterruptedException
	{
		// Waits until getStatus leaves 2, then advances the looper 200 ms, twice the poll
		// interval.
		waitFor(() -> helper.getStatus() != 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Selects the spinner's prompt, checks the picker request 1003 and answers it with the e-mail. */
	public static void pickAccount(Activity activity, int spinnerId, String email)
	{
		shadowOf(Looper.getMainLooper()).idle();
		((FDSpinner) activity.findViewById(spinnerId)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1003, picker.requestCode);
		// The result carries the account name and type extras that AccountManager's picker
		// returns.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
			.putExtra(AccountManager.KEY_ACCOUNT_NAME, email).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity activity, int id, String text)
	{
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
		// Idles so that work posted by the click has run before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String alertTitle()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert has been shown, so a caller can check that none appeared.
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	public static String alertMessage()
	{
		// Unlike alertTitle, this expects an alert to exist.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
