/*
 * Stand-in for the Crashlytics crash reporting kit: no report leaves the device; keys, log lines
 * and exceptions go to android.util.Log under the tag "Crashlytics". It works before Fabric.with.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics
{
	private static final String TAG = "Crashlytics";

	public static void log(String msg)
	{
		Log.i(TAG, String.valueOf(msg));
	}

	public static void logException(Throwable throwable)
	{
		Log.e(TAG, "exception", throwable);
	}

	public static void setInt(String key, int value)
	{
		Log.d(TAG, key + "=" + value);
	}

	public static void setLong(String key, long value)
	{
		Log.d(TAG, key + "=" + value);
	}

	public static void setString(String key, String value)
	{
		Log.d(TAG, key + "=" + value);
	}
}
