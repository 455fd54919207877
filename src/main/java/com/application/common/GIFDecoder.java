/*
 * Decodes GIF frames through JNI, loading the Utils and GIFDecoder libraries when the class
 * initializes. Every public method except getFrame passes its arguments straight to the matching
 * native method. getFrame fetches the frame's offsetX, offsetY, width and height into a four-int
 * array, allocates width×height pixels and has native code fill them. Unlike the APNG decoder,
 * fillFrameShared returns a false result instead of throwing.
 */
package com.application.common;

public class GIFDecoder extends GenericDecoder
{
	// Declare methods as Native
	private native boolean Init();
	private native boolean Open(String filePath);
	private native int GetDelay();
	private native int GetFramesCount();
	private native boolean GetFrameData(int frame, int[] frameData);
	private native boolean FillFrameBitmap(int frame, int[] bitmapBuffer);
	private native boolean InitSharedMemory(int nFrame);
	private native boolean FillFrameShared(int nFrame);
	private native String GetGUID();
	private native String GetBuild();
	private native void Destroy();

	// Initialization
	static
	{		
		System.loadLibrary("Utils");			// Utility functions
		System.loadLibrary("GIFDecoder");		// GIF Decoder
	}
	
	public GIFDecoder()
	{
		super();
	}		
	
	public boolean init()
	{
		return Init();		
	}
	
	public boolean open(String filePath)
	{
		return Open(filePath);
	}
	
	public int GetDelayTime()
	{
		return GetDelay();
	}
	
	public String getGUID()
	{
		return GetGUID();
	}
	
	public String getBuild()
	{
		return GetBuild();
	}
	
	public int getFramesCount()
	{		
		return GetFramesCount();
	}
	
	public FrameData getFrame(int nFrame)
	{		
		// Get frame properties from native code
		int[] frameProps = new int[4];		
		// The result is not checked; slots the native call leaves unwritten stay 0, since new Java
		// arrays are zeroed.
		GetFrameData(nFrame, frameProps);
		
		// Build Java frame with pixels
		FrameData frame = new FrameData();
		frame.offsetX = frameProps[0];
		frame.offsetY = frameProps[1];
		frame.width = frameProps[2];
		frame.height = frameProps[3];
		// A 100×50 frame gets 5000 ints; a zero width or height gives an empty array.
		frame.pixels = new int[frame.width * frame.height];
		
		FillFrameBitmap(nFrame, frame.pixels);		
		return frame;
	}
	
	public void getFrameProps(int nFrame, int[] frameProps)
	{
		GetFrameData(nFrame, frameProps);
	}

	public boolean initSharedMemory(int nFrame)
	{
		return InitSharedMemory(nFrame);
	}

	public boolean fillFrameShared(int nFrame) 
	{
		return FillFrameShared(nFrame);
	}
	
	public void destroy()
	{
		Destroy();
	}
}
