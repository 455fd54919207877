/*
 * Holds one region's polygon as parallel arrays, where point i is (dataX[i], dataY[i]).
 */
package com.application.common;

/**
 * One painted motion region of the editor: a closed polygon of points (bitmap pixels), read by the
 * native GenerateAnimation through its fields.
 */
public class MotionRegion
{
	public short[] dataX;
	public short[] dataY;

	public MotionRegion()
	{
	}
}
