/*
 * Opens the file in append mode on every call, so lines from separate calls pile up; an I/O
 * failure is only logged, never thrown.
 */
package com.application.common;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends lines of text to a log file.
 */
public final class LogWriter
{
	public static void write(String filePath, String text)
	{
		try
		{
			FileWriter writer = new FileWriter(filePath, true);
			writer.write(text + "\n");
			writer.close();
		}
		catch (IOException e)
		{
			Log.e("LogWriter", e.toString());
		}
	}
}
