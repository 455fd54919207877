/*
 * Runs each request on a new thread and reports it one of two ways: login, forgotPassword and
 * register set status to 2 at once and later to the outcome, which the caller polls through
 * getStatus, while requestLatestPage posts its outcome to the listener on the UI thread. Every
 * request opens its connection through open, which records it so that release, called from another
 * thread, can disconnect it. The static helpers read the credential files and a preference flag
 * that lets the user postpone registration.
 */
package com.application.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.application.callback.ErrorListener;
import com.application.fotodanz.fotodanzApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

/**
 * Talks to the account server at AppPaths.serverUrl on a worker thread: login, forgot password,
 * register (form fields POSTed to serverUrl + "login" / "forgot" / "register"; the reply body is
 * the outcome code read through getStatus()) and the latest page (GET serverUrl + "latest", whose
 * reply body is the page's URL, handed to the listener). The credentials of a successful login or
 * registration are kept in the private files ACCOUNTEMAIL and ACCOUNTPASS.
 */
public class AccountHelper
{
	/** 2 while a request runs; 1 success; 3 taken; 4 wrong e-mail; 5 wrong password; 6 invalid password;
	 *  7 server not reachable; 8 connection error or bad reply; 23 recovery mail sent; 24 e-mail not found. */
	private volatile int status = 0;
	/**
	 * Set by release and checked before credentials are written and before the latest-page
	 * callback, so a released helper neither stores nor reports.
	 */
	private volatile boolean released;
	private volatile HttpURLConnection connection;
	private ErrorListener listener;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private static final String ACCOUNT_PREFS = "fotodanz_account";
	private static final String REGISTER_LATER_KEY = "registerLater";

	public static boolean hasAccount(Context context)
	{
		return context.getFileStreamPath("ACCOUNTEMAIL").exists() && context.getFileStreamPath("ACCOUNTPASS").exists();
	}

	public static boolean canSkipLogin(Context context)
	{
		return context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE).getBoolean(REGISTER_LATER_KEY, false);
	}

	public static void registerLater()
	{
		fotodanzApplication.getAppContext().getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE)
			.edit().putBoolean(REGISTER_LATER_KEY, true).commit();
	}

	public void setListener(ErrorListener listener)
	{
		this.listener = listener;
	}

	public int getStatus()
	{
		return status;
	}

	public void login(String email, String password, String extra)
	{
		post("login", email, password, "email", email, "password", password);
	}

	public void forgotPassword(String email)
	{
		post("forgot", null, null, "email", email);
	}

	public void register(String email, String password, String email2, String screenName, String firstName,
			String lastName, String sex, String ageGroup, String country)
	{
		post("register", email, password, "email", email, "password", password, "email2", email2,
			"screenName", screenName, "firstName", firstName, "lastName", lastName, "sex", sex,
			"ageGroup", ageGroup, "country", country);
	}

	/**
	 * Asks the server for the latest page; the listener gets 12 with its URL, 13 when the server has
	 * none, -1 when the server cannot be reached and 8 on any other connection error.
	 */
	public void requestLatestPage()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int code;
				String detail = null;
				try
				{
					HttpURLConnection con = open("latest");
					// Any reply other than 200, a server error included, is reported as 13 with a
					// null detail.
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						detail = readBody(con).trim();
						code = 12;
					}
					else
						code = 13;
					con.disconnect();
				}
				catch (ConnectException | UnknownHostException e)
				{
					// These IOException subclasses are caught first, so a refused connection or an
					// unresolved host gives -1, while any other I/O failure, such as a timeout,
					// gives 8.
					code = -1;
				}
				catch (IOException e)
				{
					code = 8;
				}
				final int result = code;
				final String url = detail;
				uiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Checked on the UI thread when the result is delivered, so a release
						// after the request finished still drops it.
						if (!released && listener != null)
							listener.showErrorDialog(result, url);
					}
				});
			}
		}).start();
	}

	/** Stops waiting for a running request; its outcome is then dropped. */
	public void release()
	{
		released = true;
		listener = null;
		// Copied to a local so the worker thread cannot null the field between the check and
		// disconnect.
		HttpURLConnection con = connection;
		if (con != null)
			con.disconnect();
	}

	/**
	 * Sets status 2 at once, then POSTs the name/value pairs on a worker thread. On outcome 1 the
	 * given credentials (if any) are stored.
	 */
	private void post(final String path, final String email, final String password, final String... fields)
	{
		// Set on the calling thread before the worker starts, so a poll right after the call
		// already sees 2 and not an older outcome.
		status = 2;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int result;
				try
				{
					StringBuilder body = new StringBuilder();
					// fields must alternate name and value; names go out as given, values
					// URL-encoded, a null value as empty: ("email", "a b") becomes email=a+b.
					for (int i = 0; i < fields.length; i += 2)
					{
						if (i > 0)
							body.append('&');
						body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
					}
					HttpURLConnection con = open(path);
					con.setDoOutput(true);
					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = con.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					// A 200 reply must be a bare integer once trimmed; a non-numeric body throws
					// NumberFormatException and becomes 8, as does any other status.
					result = con.getResponseCode() == HttpURLConnection.HTTP_OK ? Integer.parseInt(readBody(con).trim()) : 8;
					con.disconnect();
					// Credentials are written only for outcome 1 with an email given and no
					// release yet; a failed write throws IOException and turns the outcome into 8.
					if (result == 1 && email != null && !released)
					{
						store("ACCOUNTEMAIL", email);
						store("ACCOUNTPASS", password);
					}
				}
				catch (ConnectException | UnknownHostException e)
				{
					result = 7;
				}
				catch (IOException | NumberFormatException e)
				{
					result = 8;
				}
				// status is written last, so a caller that sees the final outcome also sees the
				// files already stored.
				connection = null;
				status = result;
			}
		}).start();
	}

	private HttpURLConnection open(String path) throws IOException
	{
		HttpURLConnection con = (HttpURLConnection) new URL(AppPaths.serverUrl + path).openConnection();
		con.setConnectTimeout(10000);
		con.setReadTimeout(10000);
		connection = con;
		return con;
	}

	private static String readBody(HttpURLConnection con) throws IOException
	{
		InputStream in = con.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		// Collects the whole body before decoding it as UTF-8 in one step, so multi-byte
		// characters split across reads stay intact.
		while ((n = in.read(buffer)) > 0)
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toString("UTF-8");
	}

	private static void store(String fileName, String value) throws IOException
	{
		FileOutputStream out = fotodanzApplication.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
		out.write(value.getBytes("UTF-8"));
		out.close();
	}
}
