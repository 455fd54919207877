/*
 * Mutable static settings read across the app; the folder fields are filled once, when the class
 * loads, through init.
 */
package com.application.common;

import android.os.Environment;

import java.io.File;

/**
 * Shared application settings: the account server's address and the app's folders. Every folder
 * string ends with a separator, since file names are appended to it directly. The folders are
 * created by the splash screen once storage access is granted (logs, crash file and wallpaper data
 * go to the app folder itself).
 */
public final class AppPaths
{
	/** Base address of the account server (ends with '/'); settable, e.g. by tests. */
	public static String serverUrl = "http://localhost:8088/";
	/**
	 * Copied from serverUrl when the class loads, so a later change to serverUrl does not move it.
	 */
	public static String ourImageUrl = serverUrl;
	public static String appDir, workDir, tempDir, outputDir, extraDir, mediaDir;
	public static String logDir, crashDir, dataPath;
	public static boolean extraDirEnabled = false;
	public static boolean loggingEnabled = false;

	static
	{
		init();
	}

	/**
	 * Fills the folder fields from the external storage folder unless appDir is already set (a
	 * test may point the folders elsewhere).
	 */
	public static void init()
	{
		if (appDir != null)
			return;
		// With external storage at /storage/emulated/0 this gives /storage/emulated/0/fotodanz/,
		// and workDir becomes /storage/emulated/0/fotodanz/work/.
		appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "fotodanz" + File.separator;
		workDir = appDir + "work" + File.separator;
		tempDir = appDir + "temp" + File.separator;
		outputDir = appDir + "album" + File.separator;
		mediaDir = appDir + "media" + File.separator;
		// extraDir lies under the shared Pictures folder, outside appDir.
		extraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "fotodanz" + File.separator;
		logDir = appDir;
		crashDir = appDir;
		dataPath = appDir;
	}
}
