/*
 * Writes small GIF and PNG files with ImageIO, then checks that GIFDecoder and APNGDecoder open
 * them, report the right frame count and return every frame's pixels exactly. Each decoder goes
 * through init, open, getFrame and destroy in that order. The failure test also checks two things:
 * a rejected open leaves the frame count at zero, and the same decoder can still open a good file
 * afterwards.
 */
package com.application.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** The GIF and APNG decoders on ordinary files and on missing or malformed ones. */
@RunWith(RobolectricTestRunner.class)
public class GenericDecoderTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static BufferedImage image(int color)
	{
		BufferedImage image = new BufferedImage(6, 4, BufferedImage.TYPE_INT_ARGB);
		int[] pixels = new int[6 * 4];
		Arrays.fill(pixels, color);
		// The black top-left pixel makes each frame two-coloured, so a decoder that returned a
		// flat fill or a shifted buffer would fail the array comparison.
		pixels[0] = 0xFF000000;
		image.setRGB(0, 0, 6, 4, pixels, 0, 6);
		return image;
	}

	/**
	 * Writes one 6x4 frame per colour as a GIF sequence into a fresh temp file, and closes the
	 * stream only after endWriteSequence.
	 */
	private File gif(int... colors) throws Exception
	{
		File file = folder.newFile();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageOutputStream out = ImageIO.createImageOutputStream(file);
		writer.setOutput(out);
		writer.prepareWriteSequence(null);
		for (int color : colors)
			writer.writeToSequence(new IIOImage(image(color), null, null), null);
		writer.endWriteSequence();
		out.close();
		return file;
	}

	private static void assertFrames(GenericDecoder decoder, File file, int... colors)
	{
		// init must succeed before open is tried.
		assertTrue(decoder.init());
		assertTrue(decoder.open(file.getPath()));
		assertEquals(colors.length, decoder.getFramesCount());
		for (int i = 0; i < colors.length; i++)
		{
			FrameData frame = decoder.getFrame(i);
			// The expected pixels are read back from a newly built image, so they follow setRGB's
			// row-major layout with stride 6, the same layout frame.pixels is compared against.
			int[] expected = image(colors[i]).getRGB(0, 0, 6, 4, null, 0, 6);
			assertEquals(6, frame.width);
			assertArrayEquals(expected, frame.pixels);
		}
		decoder.destroy();
	}

	@Test
	public void ordinaryFilesDecode() throws Exception
	{
		assertFrames(new GIFDecoder(), gif(0xFFFF0000, 0xFF00FF00, 0xFF0000FF), 0xFFFF0000, 0xFF00FF00, 0xFF0000FF);
		File png = folder.newFile();
		ImageIO.write(image(0x80FFFF00), "png", png);
		assertFrames(new APNGDecoder(), png, 0x80FFFF00);
	}

	@Test
	public void missingOrMalformedFilesFailToOpen() throws Exception
	{
		File gif = gif(0xFFFF0000, 0xFF00FF00);
		byte[] bytes = Files.readAllBytes(gif.toPath());
		File cut = folder.newFile(), garbage = folder.newFile(), png = folder.newFile(), badPng = folder.newFile();
		// The first half of the GIF's bytes, giving a truncated file.
		Files.write(cut.toPath(), Arrays.copyOf(bytes, bytes.length / 2));
		// A file that begins like a GIF header but holds only text.
		Files.write(garbage.toPath(), "GIF89a not an image at all, just text".getBytes("US-ASCII"));
		ImageIO.write(image(0xFF00FF00), "png", png);
		bytes = Files.readAllBytes(png.toPath());
		// XOR with 0x55 changes one byte in the middle of the PNG, which corrupts a chunk while
		// the file keeps its PNG signature.
		bytes[bytes.length / 2] ^= 0x55;
		Files.write(badPng.toPath(), bytes);
		GIFDecoder gifDecoder = new GIFDecoder();
		APNGDecoder pngDecoder = new APNGDecoder();
		assertTrue(gifDecoder.init() && pngDecoder.init());
		// Besides the broken files, each decoder must also refuse the other's valid file: the GIF
		// decoder the good PNG, the APNG decoder the good GIF.
		for (File file : new File[] { new File(folder.getRoot(), "missing"), cut, garbage, png })
			assertFalse(gifDecoder.open(file.getPath()));
		for (File file : new File[] { new File(folder.getRoot(), "missing"), badPng, gif })
			assertFalse(pngDecoder.open(file.getPath()));
		assertEquals(0, gifDecoder.getFramesCount());
		// a failed open leaves the decoder usable
		assertTrue(gifDecoder.open(gif.getPath()));
		assertEquals(2, gifDecoder.getFramesCount());
		gifDecoder.destroy();
		pngDecoder.destroy();
	}
}
