/*
 * Runs PlayerWallpaperService under Robolectric and records what its engine draws. The service
 * takes the animation path from a file named PlayerWallpaperService in AppPaths.dataPath, which
 * setPath writes. The SET_WALLPAPER_ANIMATION broadcast makes the service load the path again, and
 * STOP_WALLPAPER stops the drawing. AlbumActivityTest also calls writeGif and showEngine.
 */
package com.application.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** The live wallpaper's broadcasts: SET_WALLPAPER_ANIMATION reloads the engine, STOP_WALLPAPER stops it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerWallpaperServiceTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp()
	{
		// Both paths point at the temp folder, so the path file and the GIFs sit side by side.
		AppPaths.outputDir = AppPaths.dataPath = folder.getRoot().getPath() + File.separator;
	}

	/** Writes an 8x6 GIF with one frame of each RGB colour. */
	public static File writeGif(File file, int... colors) throws Exception
	{
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageOutputStream out = ImageIO.createImageOutputStream(file);
		writer.setOutput(out);
		writer.prepareWriteSequence(null);
		for (int color : colors)
		{
			// TYPE_INT_RGB has no alpha, so colours are given as 0xRRGGBB and read back opaque:
			// 0xFF0000 is drawn as 0xFFFF0000.
			BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
			int[] pixels = new int[8 * 6];
			Arrays.fill(pixels, color);
			image.setRGB(0, 0, 8, 6, pixels, 0, 8);
			writer.writeToSequence(new IIOImage(image, null, null), null);
		}
		writer.endWriteSequence();
		out.close();
		return file;
	}

	/** Shows a new engine of the service on a surface and returns the colours it draws while time passes. */
	public static List<Integer> showEngine(WallpaperService service) throws Exception
	{
		final List<Integer> drawn = new ArrayList<Integer>();
		// The canvas reports an 80x60 surface and, in place of drawing, records the pixel at (4,
		// 3) of every bitmap drawn, a point inside the 8x6 frames.
		final Canvas canvas = new Canvas()
		{
			@Override public int getWidth() { return 80; }
			@Override public int getHeight() { return 60; }
			@Override public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) { drawn.add(bitmap.getPixel(4, 3)); }
		};
		WallpaperService.Engine engine = service.onCreateEngine();
		// The holder's lockCanvas always returns the recording canvas, so every frame the engine
		// posts ends up in drawn.
		engine.onSurfaceCreated(new SurfaceHolder()
		{
			public void addCallback(Callback callback) { }
			public void removeCallback(Callback callback) { }
			public boolean isCreating() { return false; }
			public void setType(int type) { }
			public void setFixedSize(int width, int height) { }
			public void setSizeFromLayout() { }
			public void setFormat(int format) { }
			public void setKeepScreenOn(boolean screenOn) { }
			public Canvas lockCanvas() { return canvas; }
			public Canvas lockCanvas(Rect dirty) { return canvas; }
			public void unlockCanvasAndPost(Canvas c) { }
			public Rect getSurfaceFrame() { return new Rect(0, 0, 80, 60); }
			public Surface getSurface() { return null; }
		});
		engine.onVisibilityChanged(true);
		// The list is returned while the engine keeps running, so later pumps go on adding to it.
		pump();
		return drawn;
	}

	/** Lets the animator's timer step and the main looper draw for about ten frames. */
	static void pump() throws InterruptedException
	{
		for (int i = 0; i < 10; i++)
		{
			// Each round lets 40 ms of real time pass and then advances the looper 70 ms, about
			// 400 ms of real time and 700 ms of looper time over ten rounds.
			Thread.sleep(40);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
		}
	}

	private static void setPath(File gif) throws Exception
	{
		// The file holds only the path, with no newline after it.
		FileWriter writer = new FileWriter(AppPaths.dataPath + "PlayerWallpaperService");
		writer.write(gif.getPath());
		writer.close();
	}

	@Test
	public void setAnimationBroadcastReloadsAndStopBroadcastStops() throws Exception
	{
		setPath(writeGif(folder.newFile("a.gif"), 0xFF0000));
		PlayerWallpaperService service = Robolectric.setupService(PlayerWallpaperService.class);
		List<Integer> drawn = showEngine(service);
		assertEquals(0xFFFF0000, (int) drawn.get(0));

		setPath(writeGif(folder.newFile("b.gif"), 0x0000FF));
		service.sendBroadcast(new Intent("com.application.fotodanz.SET_WALLPAPER_ANIMATION"));
		pump();
		// The last drawn pixel must be blue, which shows the reload replaced the red animation.
		assertEquals(0xFF0000FF, (int) drawn.get(drawn.size() - 1));

		service.sendBroadcast(new Intent("com.application.fotodanz.STOP_WALLPAPER"));
		// idle delivers the stop broadcast first; any draw counted after that would mean the
		// engine kept running.
		shadowOf(Looper.getMainLooper()).idle();
		int count = drawn.size();
		pump();
		assertEquals(count, drawn.size());
	}

	@Test
	public void emptyPathFileAndNoEngineStillStartAndStop() throws Exception
	{
		// The path file is created empty, and no engine is created before onDestroy.
		folder.newFile("PlayerWallpaperService");
		PlayerWallpaperService service = Robolectric.buildService(PlayerWallpaperService.class).create().get();
		assertEquals("", service.animationPath);
		service.onDestroy();
		// After onDestroy, none of the service's receivers may remain registered.
		assertTrue(shadowOf(service.getApplication()).getRegisteredReceivers().isEmpty());
	}
}
