package com.application.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's billing service, which cannot be had here. It answers unpaid: the
 * user owns nothing, it lists no store details, and its buy screen (which does not exist) takes
 * no payment and answers at once. Only a test's own call to setOwned marks items owned; nothing in
 * the app calls it.
 */
public final class BillingStore
{
	private static final Set<String> owned = new HashSet<String>();

	/** For tests only: the items the user owns from now on. */
	public static synchronized void setOwned(String... skus)
	{
		owned.clear();
		owned.addAll(Arrays.asList(skus));
	}

	static synchronized boolean owns(String sku)
	{
		return owned.contains(sku);
	}

	/** No product listing can be had, so there are no details. */
	static SkuDetails getSkuDetails(String sku)
	{
		return null;
	}

	/**
	 * The buy screen: it answers at once through the activity's own onActivityResult, as a screen
	 * started for a result does, RESULT_CANCELED as a buyer who does not pay, RESULT_OK only for an
	 * item that setOwned marked owned.
	 */
	static void startBuyScreen(final Activity act, final String sku, final int requestCode)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run()
			{
				try {
					Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onResult.setAccessible(true);
					onResult.invoke(act, requestCode, owns(sku) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
