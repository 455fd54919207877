/*
 * Plain holder of a frame's offset, size and row-major pixels, composited by drawOn into one
 * buffer that covers the whole animation.
 */
package com.application.common;

/**
 * One decoded animation frame: its rectangle within the animation and its ARGB pixels.
 */
public class FrameData
{
	public int offsetX;
	public int offsetY;
	public int width;
	public int height;
	public int[] pixels;

	public FrameData()
	{
	}

	/**
	 * Draws this frame's rectangle over the previous frame in canvas (canvasWidth wide):
	 * transparent pixels keep what is there, except in the first frame.
	 */
	public void drawOn(int[] canvas, int canvasWidth, boolean first)
	{
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				int pixel = pixels[y * width + x];
				// Alpha is the top byte; the first frame copies every pixel, even fully
				// transparent ones. Offset plus size must lie within the canvas.
				if (first || (pixel >>> 24) != 0)
				{
					canvas[(offsetY + y) * canvasWidth + offsetX + x] = pixel;
				}
			}
		}
	}
}
