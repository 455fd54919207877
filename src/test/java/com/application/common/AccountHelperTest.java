/*
 * Checks that AccountHelper's latest-page request reports its failure through the ErrorListener
 * when nothing answers at the configured server address.
 */
package com.application.common;

import static com.application.fotodanz.AccountTestSupport.*;
import static org.junit.Assert.*;

import com.application.callback.ErrorListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The latest-page request when the server cannot be reached (its other outcomes: CaptureActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest
{
	@Test
	public void latestPageWithoutServerReportsNoConnectivity() throws Exception
	{
		// Starting and then stopping the server leaves AppPaths.serverUrl pointing at a port where
		// nothing listens.
		startServer().stop();
		final List<String> reports = new ArrayList<String>();
		AccountHelper helper = new AccountHelper();
		helper.setListener(new ErrorListener()
		{
			public void onProgressChanged(int value) {}

			public void showErrorDialog(int status, String detail)
			{
				reports.add(status + " " + detail);
			}
		});
		helper.requestLatestPage();
		waitFor(() -> !reports.isEmpty());
		// The listener got status -1 and a null detail, which string concatenation turns into "-1
		// null".
		assertEquals("-1 null", reports.get(0));
	}
}
