/*
 * Stand-in for the Fabric SDK (crash reporting host): it only records that it was started with its
 * kits. Crashlytics (stubs/com/crashlytics) logs through android.util.Log, started or not.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric
{
	private static volatile boolean initialized;

	public static boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * Returns void here; Fabric's returns its instance.
	 */
	public static void with(Context context, Object... kits)
	{
		initialized = true;
	}
}
