/*
 * Writes GIF files through JNI, with each public method passing its arguments straight to one
 * native method after the class loads the Utils and GIFEncoder libraries. Two arguments are fixed
 * in Java: initEncoder always passes false to Init, and disableRepeat always passes 0 to
 * SetRepeat. Of the natives that return a boolean, startEncoding drops the result of Start, so
 * only addFrame, finish and writeInfo tell callers whether they succeeded.
 */
package com.application.common;

public class GIFEncoder
{
	// Declare methods as Native
	private native void Init(boolean local);
	private native void SetDelay(int delayMSec);
	private native void SetRepeat(int repeat);
	private native boolean Start(String fileName);
	private native boolean AddFrame(int frameWidth, int frameHeight, int[] pixels, int offsetX, int offsetY);
	private native boolean Finish(String tempName, String newName);
	private native boolean WriteInfo(String filePath, String tempName, String info);

	// Initialization
	static
	{		
		System.loadLibrary("Utils");			// Utility functions
		System.loadLibrary("GIFEncoder");		// GIF Encoder
	}
    	
	public final void initEncoder()
	{
		Init(false);
	}
	
	public final void startEncoding(String fileName)
	{
		Start(fileName);
	}
	
	public final void setDelay(int delayMSec)
	{
		SetDelay(delayMSec);
	}
	
	public final void disableRepeat()
	{
		SetRepeat(0);
	}
	
	public final boolean addFrame(int frameWidth, int frameHeight, int[] pixels, int offX, int offY)
	{
		return AddFrame(frameWidth, frameHeight, pixels, offX, offY);
	}
	
	public final boolean finish(String tempName, String newName)
	{
		return Finish(tempName, newName);
	}
	
	public final boolean writeInfo(String filePath, String tempName, String info)
	{
		return WriteInfo(filePath, tempName, info);		
	}
}
