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
}
