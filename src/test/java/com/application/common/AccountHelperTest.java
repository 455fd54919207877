package com.application.common;

import static com.application.fotodanz.AccountTestSupport.*;
import static org.junit.Assert.*;

import com.application.callback.ErrorListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import accountserver.AccountServer;

/** The latest-page request: each outcome reaches the listener on the UI thread. */
@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest
{
	private final List<String> reports = new ArrayList<String>();

	private String latestPage(AccountHelper helper) throws InterruptedException
	{
		reports.clear();
		helper.requestLatestPage();
		waitFor(() -> !reports.isEmpty());
		return reports.get(0);
	}

	@Test
	public void latestPageReportsUrlOrMissingPageOrNoConnectivity() throws Exception
	{
		AccountServer server = startServer();
		AccountHelper helper = new AccountHelper();
		helper.setListener(new ErrorListener()
		{
			public void onProgressChanged(int value) {}

			public void showErrorDialog(int status, String detail)
			{
				reports.add(status + " " + detail);
			}
		});
		assertEquals("13 null", latestPage(helper));

		AccountHelper registration = new AccountHelper();
		registration.register("ann@example.com", "secret12", "ann@example.com", "ann", "Ann", "Lee", "1", "18-22", "NZ");
		awaitRequest(registration);
		assertEquals("12 " + AppPaths.serverUrl + "page/0", latestPage(helper));

		server.stop();
		assertEquals("-1 null", latestPage(helper));
	}
}
