/*
 * Decodes animated PNG frames through JNI, after a static block loads the Utils and APNGDecoder
 * libraries when the class initializes. Apart from getFrame and fillFrameShared, each public
 * method hands its arguments straight to the native method of the same name. getFrame asks native
 * code for a frame's offsets and size, then allocates a pixel array and has native code fill it.
 * fillFrameShared turns a false native result into an exception instead of returning it.
 */
package com.application.common;

public class APNGDecoder extends GenericDecoder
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
		// Loading happens once per class; a missing library throws UnsatisfiedLinkError out of
		// class initialization.
		System.loadLibrary("Utils");			// Utility functions
		System.loadLibrary("APNGDecoder");		// APNG Decoder
	}
	
	public APNGDecoder()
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
		// The result is not checked; new Java arrays start zeroed, so any slot the native call
		// leaves unwritten reads as 0.
		GetFrameData(nFrame, frameProps);
		
		// Build Java frame with pixels
		FrameData frame = new FrameData();
		frame.offsetX = frameProps[0];
		frame.offsetY = frameProps[1];
		frame.width = frameProps[2];
		frame.height = frameProps[3];
		// Width 120 and height 80 give 9600 ints, which FillFrameBitmap then writes into.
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
		boolean bResult = FillFrameShared(nFrame);
		// sneakyThrow always throws, so the leading throw only satisfies the compiler; the checked
		// Exception reaches callers undeclared, and the method can only return true.
		if (!bResult)
			throw APNGDecoder.<RuntimeException>sneakyThrow(new Exception("Invalid memory buffer for frame " + nFrame));
		
		return bResult;
	}
	
	public void destroy()
	{
		Destroy();
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to the type parameter is erased at runtime, so nothing is checked and any
		// Throwable is rethrown as is.
		throw (T) thrown;
	}
}
