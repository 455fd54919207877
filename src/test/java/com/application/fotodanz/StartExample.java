/*
 * Launches FotoDanzActivity on a 360x640 dp xhdpi screen with native graphics, so views really
 * draw. After about two seconds of real time, with the main looper idled each 100 ms, it walks the
 * decor view tree and prints every shown, non-empty text. It then draws the decor view into a
 * bitmap of its laid-out size and writes it as a PNG under target.
 */
package com.application.fotodanz;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone would: the launcher activity runs in Robolectric for two seconds, then
 * the texts of the screen that shows are printed and its picture is saved to target/start-screen.png.
 * Not part of the default test run (README: start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample
{
	@Test
	public void start() throws Exception
	{
		FotoDanzActivity activity = Robolectric.setupActivity(FotoDanzActivity.class);
		// Twenty rounds of 100 ms let background work finish and its posted results run on the
		// main looper.
		for(int i = 0; i < 20; i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		View root = activity.getWindow().getDecorView();
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist
		// or opening the stream fails.
		File file = new File("target/start-screen.png");
		try(FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to " + file.getAbsolutePath());
	}

	private static void printTexts(View view)
	{
		// isShown excludes views that are hidden themselves or have a hidden ancestor.
		if(view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
		{
			System.out.println("text: " + ((TextView) view).getText());
		}
		// Visits children depth-first in child order, so the texts print in layout order.
		if(view instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
