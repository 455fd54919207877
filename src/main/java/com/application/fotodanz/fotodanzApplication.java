/*
 * Stores the application context in a static field during onCreate, so getAppContext and
 * getVersionString work anywhere once the Application has been created; before that the field is
 * null.
 */
package com.application.fotodanz;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The application object: keeps the application context for code that has no Context of its own
 * and tells the version shown on the splash screen.
 */
public class fotodanzApplication extends Application
{
	private static Context appContext;

	@Override
	public void onCreate()
	{
		super.onCreate();
		appContext = getApplicationContext();
	}

	public static Context getAppContext()
	{
		return appContext;
	}

	/**
	 * "Version <versionName> (<versionCode>)" from the manifest; empty when the package cannot be read.
	 */
	public static String getVersionString()
	{
		try
		{
			// Flags 0 asks only for the basic package info, which already holds versionName and
			// versionCode.
			PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			return "Version " + info.versionName + " (" + info.versionCode + ")";
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}
}
