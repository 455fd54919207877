/*
 * Drives the native ImageManager frame store the way the capture and editor screens do, and checks
 * the results through display buffers, filter previews and animations decoded back by GIFDecoder
 * and APNGDecoder. Every test fills the store through store, which loads the library, sets the
 * orientation, allocates, adds the frames and ends the add phase, in that order. The 48x64 or
 * 64x48 test frames come back as upright 480x640 display buffers, ten times larger. decode keeps
 * the last delay it read in a field, so a test can check it afterwards.
 */
package com.application.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/**
 * The native frame store as the capture, editor and preview use it: display buffers, brightness,
 * anti-shake, colour filters and the GIF/APNG animations read back by the decoders.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest
{
	/**
	 * One colour per frame, painted into the blocks, so each output frame can be matched to the
	 * source frame it came from.
	 */
	private static final int[] COLORS = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00 };
	/* output-area points around block A (source 10..19 x 20..29: working x10, less the 30/40 edges) */
	private static final short[] REGION_X = { 60, 180, 180, 60 }, REGION_Y = { 150, 150, 270, 270 };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private int delay;

	/** Stores the frames (and the one the capture leaves out) as the capture does */
	private static void store(int orientation, int w, int h, int[]... frames)
	{
		ImageManager.load();
		ImageManager.init(orientation);
		ImageManager.alloc(46);
		// The loop runs one past the frames given and adds the last frame again at index
		// frames.length. With two frames, i runs 0, 1, 2, index 2 gets frames[1], and endAddFrames
		// receives 3.
		for (int i = 0; i <= frames.length; i++)
			ImageManager.addImageRgba(i, frames[Math.min(i, frames.length - 1)], w, h);
		ImageManager.endAddFrames(frames.length + 1);
	}

	private static int[] display(int frame)
	{
		int[] props = new int[4];
		ImageManager.getDisplayProperties(props);
		// props[2] and props[3] are the display width and height, 480 and 640 here, so the buffer
		// holds one int per display pixel.
		int[] pixels = new int[props[2] * props[3]];
		ImageManager.getDisplayBuffer(frame, pixels);
		return pixels;
	}

	/** 48x64 upright frames, grey gradient; block A (inside the region) and block B (outside) in the frame's colour */
	private static void storeBlocks(int count)
	{
		int[][] frames = new int[count][48 * 64];
		for (int k = 0; k < count; k++)
			for (int y = 0; y < 64; y++)
				for (int x = 0; x < 48; x++)
				{
					boolean block = (x >= 10 && x < 20 && y >= 20 && y < 30) || (x >= 30 && x < 40 && y >= 40 && y < 50);
					// Outside the blocks, a grey ramp of (x + y) * 2 in each channel runs from 0
					// at the top left to 2 * (47 + 63) = 220 at the bottom right.
					frames[k][y * 48 + x] = block ? COLORS[k] : 0xFF000000 | (x + y) * 2 * 0x010101;
				}
		store(1, 48, 64, frames);
		ImageManager.setRefFrame(0);
	}

	private File generate(String name, int loopType, boolean gif, boolean locked, int... filters)
	{
		MotionRegion region = new MotionRegion();
		region.dataX = REGION_X;
		region.dataY = REGION_Y;
		File file = new File(folder.getRoot(), name);
		// Passes the filter array with its length, a single motion region and a 66 ms delay; gif
		// chooses the output format and locked adds the watermark.
		assertTrue(ImageManager.generateAnimation(file.getPath(), name, "1.0", null, filters, filters.length, 2, 2,
				new MotionRegion[] { region }, loopType, 66, gif, locked));
		return file;
	}

	private FrameData[] decode(GenericDecoder decoder, File file)
	{
		assertTrue(decoder.init());
		assertTrue(decoder.open(file.getPath()));
		delay = decoder.GetDelayTime();
		FrameData[] frames = new FrameData[decoder.getFramesCount()];
		for (int i = 0; i < frames.length; i++)
			frames[i] = decoder.getFrame(i);
		decoder.destroy();
		return frames;
	}

	private static int at(FrameData f, int x, int y)
	{
		return f.pixels[y * f.width + x];
	}

	private static boolean near(int a, int b)
	{
		// Compares the blue, green and red bytes (shifts 0, 8 and 16) within 12 of each other and
		// ignores alpha, since encoded colours need not come back exact.
		for (int s = 0; s < 24; s += 8)
			if (Math.abs((a >> s & 255) - (b >> s & 255)) > 12)
				return false;
		return true;
	}

	@Test
	public void framesGiveOpaqueDisplayBuffersTurnedUpright()
	{
		// landscape 64x48, left half red, right half blue: a quarter turn puts red on top
		int[] frame = new int[64 * 48];
		for (int i = 0; i < frame.length; i++)
			frame[i] = i % 64 < 32 ? 0xFFFF0000 : 0xFF0000FF;
		store(0, 64, 48, frame, frame);
		int[] props = new int[4];
		ImageManager.getDisplayProperties(props);
		assertEquals(480, props[2]);
		assertEquals(640, props[3]);
		int[] pixels = display(1);
		assertEquals(0xFFFF0000, pixels[100 * 480 + 240]);
		assertEquals(0xFF0000FF, pixels[540 * 480 + 240]);
		int[] edges = new int[2];
		ImageManager.getFrameEdgesWidth(edges);
		// Edges of 30 pixels on each side leave 420 of the 480 display columns, and the filtered
		// frame is 4:3 tall, so 420 x 560.
		assertEquals(30, edges[0]);
		ImageManager.getFilteredFrameProperties(0, props);
		assertEquals(480 - 2 * edges[0], props[0]);
		assertEquals(props[0] * 4 / 3, props[1]);
		ImageManager.destroyAll();
		ImageManager.destroyAll();
	}

	@Test
	public void brightnessPassAndFrontCameraTurn()
	{
		int[] dark = new int[48 * 64], bright = new int[48 * 64];
		Arrays.fill(dark, 0xFF101010);
		for (int i = 0; i < bright.length; i++)
			bright[i] = i < 48 * 32 ? 0xFFC0C0C0 : 0xFF808080;
		store(1, 48, 64, dark, dark);
		ImageManager.initProcessor();
		ImageManager.processFrame(0, true);
		assertFalse(ImageManager.releaseProcessor());
		store(1, 48, 64, bright, bright);
		ImageManager.initProcessor();
		ImageManager.processFrame(0, false);
		// releaseProcessor returned false after the all-dark frames and returns true after the
		// bright ones.
		assertTrue(ImageManager.releaseProcessor());
		// a front camera frame is upside down and is turned
		assertEquals(0xFF808080, display(0)[10 * 480]);
		// Row 10 of processed frame 0 now shows the frame's lower grey, while unprocessed frame 1
		// still shows its upper grey there.
		assertEquals(0xFFC0C0C0, display(1)[10 * 480]);
	}

	@Test
	public void antiShakeAlignsSmallShakeAndRefusesLargeShake()
	{
		int[] sx = { 0, 2, -1, 1 }, sy = { 0, -1, 2, 2 };
		int[][] frames = new int[4][48 * 64];
		for (int k = 0; k < 4; k++)
			for (int i = 0; i < 48 * 64; i++)
			{
				// Every frame is the same pseudo-random grey texture, sampled at coordinates
				// shifted by sx[k] and sy[k], so the frames differ by a shake of at most two
				// pixels.
				int x = i % 48 + sx[k], y = i / 48 + sy[k], v = x * 374761393 + y * 668265263;
				frames[k][i] = 0xFF000000 | ((v ^ v >>> 13) * 1274126177 >>> 24) * 0x010101;
			}
		store(1, 48, 64, frames);
		assertTrue(ImageManager.estimateMotionFrames());
		int[] first = display(0), third = display(2);
		// After alignment, frame 2, shaken by (-1, 2), must match frame 0 pixel for pixel inside a
		// 50-pixel margin of the display.
		for (int y = 50; y < 590; y++)
			for (int x = 50; x < 430; x++)
				assertEquals(first[y * 480 + x], third[y * 480 + x]);
		for (int i = 0; i < 48 * 64; i++)
			frames[2][i] = frames[0][(i / 48) * 48 + Math.min(47, i % 48 + 4)];
		store(1, 48, 64, frames);
		assertFalse(ImageManager.estimateMotionFrames());
	}

	@Test
	public void filterChangesThePreviewAndNormalLeavesIt()
	{
		storeBlocks(2);
		int[] props = new int[4];
		ImageManager.getFilteredFrameProperties(0, props);
		int w = props[0], h = props[1];
		int[] plain = new int[w * h], bw = new int[w * h], lower = new int[w * h], high = new int[w * h];
		ImageManager.previewColorFilter(plain, new int[] { 0 }, 1, 2, 2, null);
		int[] still = display(0);
		// Filter 0 with count 1 leaves the image unchanged, so each preview row must equal the
		// display row 40 lines lower, starting 30 columns in.
		for (int y = 0; y < h; y++)
			assertArrayEquals(Arrays.copyOfRange(still, (y + 40) * 480 + 30, (y + 40) * 480 + 30 + w), Arrays.copyOfRange(plain, y * w, y * w + w));
		ImageManager.previewColorFilter(bw, new int[] { 1 }, 1, 2, 2, null);
		// Display point (150, 250) lies in block A; in preview coordinates that is (150 - 30, 250
		// - 40) = (120, 210).
		int c = bw[(250 - 40) * w + 150 - 30];
		assertNotEquals(plain[(250 - 40) * w + 150 - 30], c);
		assertTrue((c >> 16 & 255) == (c & 255) && (c >> 8 & 255) == (c & 255));
		// the premium filter (vignette) takes modeHigh: High darkens the corner more than Lower
		ImageManager.previewColorFilter(lower, new int[] { 10, 0 }, 2, 3, 0, null);
		ImageManager.previewColorFilter(high, new int[] { 10, 0 }, 2, 0, 3, null);
		assertTrue((high[w * h - 1] & 255) < (lower[w * h - 1] & 255));
	}

	@Test
	public void animationsMoveInsideTheRegionOnly() throws Exception
	{
		storeBlocks(COLORS.length);
		for (boolean gif : new boolean[] { true, false })
		{
			File file = generate(gif ? "a" : "b", 0, gif, false, 0);
			FrameData[] frames = decode(gif ? new GIFDecoder() : new APNGDecoder(), file);
			assertEquals(COLORS.length, frames.length);
			// GIF stores frame delays in hundredths of a second, so the 66 ms request comes back
			// as 60, while the APNG keeps 66.
			assertEquals(gif ? 60 : 66, delay);
			for (int k = 0; k < frames.length; k++)
			{
				assertEquals(420, frames[k].width);
				assertTrue(near(COLORS[k], at(frames[k], 120, 210)));
				for (int i = 0; i < frames[k].pixels.length; i++)
				{
					int x = i % 420, y = i / 420;
					// Outside the region's box, x 60..179 and y 150..269 in output pixels, every
					// frame must equal frame 0 exactly.
					if (x < 60 || x >= 180 || y < 150 || y >= 270)
						assertEquals(frames[0].pixels[i], frames[k].pixels[i]);
				}
			}
			// block B lies outside the region: the still frame's colour throughout
			assertTrue(near(COLORS[0], at(frames[3], 320, 410)));
		}
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(ImageIO.createImageInputStream(new File(folder.getRoot(), "a")));
		assertEquals(COLORS.length, reader.getNumImages(true));
		assertTrue(near(COLORS[0], reader.read(0).getRGB(120, 210)));
	}

	@Test
	public void withoutRegionTheWholeFrameMoves()
	{
		storeBlocks(COLORS.length);
		File file = new File(folder.getRoot(), "whole");
		// An empty region array makes the whole frame animate, so block B at (320, 410) shows the
		// last frame's colour.
		assertTrue(ImageManager.generateAnimation(file.getPath(), "whole", "1.0", null, new int[] { 0 }, 1, 2, 2,
				new MotionRegion[0], 0, 66, true, false));
		FrameData[] frames = decode(new GIFDecoder(), file);
		assertTrue(near(COLORS[3], at(frames[3], 320, 410)));
	}

	@Test
	public void loopTypesOrderTheFrames()
	{
		storeBlocks(COLORS.length);
		// Loop type 1 plays forward and then back without repeating the end frames, six frames in
		// all; loop type 2 plays the four frames in reverse.
		int[][] orders = { { 0, 1, 2, 3, 2, 1 }, { 3, 2, 1, 0 } };
		for (int t = 0; t < 2; t++)
		{
			FrameData[] frames = decode(new APNGDecoder(), generate("loop" + t, t + 1, false, false, 0));
			assertEquals(orders[t].length, frames.length);
			for (int k = 0; k < frames.length; k++)
				assertEquals(COLORS[orders[t][k]], at(frames[k], 120, 210));
		}
	}

	@Test
	public void lockedAnimationCarriesTheWatermark()
	{
		storeBlocks(2);
		FrameData open = decode(new GIFDecoder(), generate("open", 0, true, false, 1))[1];
		FrameData locked = decode(new GIFDecoder(), generate("locked", 0, true, true, 1))[1];
		int differ = 0;
		for (int i = 0; i < open.pixels.length; i++)
			if (open.pixels[i] != locked.pixels[i])
			{
				differ++;
				// Every pixel that differs lies at x >= 300 and y >= 500 of the 420-wide output,
				// which is the bottom-right corner.
				assertTrue(i % 420 >= 300 && i / 420 >= 500);
			}
		assertTrue(differ > 200);
	}
}
