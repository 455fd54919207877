/*
 * Static gateway to the native image pipeline: a static block loads five libraries, then each
 * public method passes its arguments to one private native method, several with extra arguments
 * fixed in Java. Every call except load, init and cancelProcessing runs inside a synchronized
 * block on one shared lock, so only one thread at a time is inside those natives. Frame state
 * lives on the native side between calls; the Java class holds nothing but the lock.
 * CropOverlayView reads getFrameEdgesWidth to size its crop area.
 */
package com.application.common;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class ImageManager
{
	static
	{
		// Load the native libraries
		try
		{
			System.loadLibrary("Utils");			// Utility functions
			System.loadLibrary("GIFEncoder");		// GIF Encoder			
			System.loadLibrary("GIFDecoder");		// GIF Decoder			
			System.loadLibrary("MotionEstimator");	// MotionEstimator
			System.loadLibrary("ImageManager");		// Image Manager			
		}
		catch(UnsatisfiedLinkError e)
		{
	        // Write error to log
	        Log.e("ImageManager", e.getMessage());
		}
	}
	
	/**
	 * One monitor serves every locked method, so even unrelated operations such as
	 * previewColorFilter and generateAnimation wait for each other.
	 */
	private static final Object lock = new Object();
	
	public static void load()
	{
		ImageManager.Load();
	}
	
	public static void init(int count)
	{
		ImageManager.Init(count);
	}
	
	public static void alloc(int index)
	{
		synchronized(ImageManager.lock)
		{
			// The int that Alloc returns is discarded.
			ImageManager.Alloc(index);
		}		
	}
	
	public static void addImageRgba(int index, int[] pixels, int w, int h)
	{
		synchronized(ImageManager.lock)
		{
			// The log goes to Crashlytics before the native call, so the index and size appear in
			// a crash report if that call fails; the image is always placed at origin 0, 0.
			Crashlytics.log("IMageManager addIMage RGB with index = " + index + ", x=" + 0 + ", y=" + 0 + ", w=" + w + ", h=" + h);
			ImageManager.AddImageRGBA(index, pixels, 0, 0, w, h);
		}		
	}
	
	public static void endAddFrames(int count)
	{
		synchronized(ImageManager.lock)
		{
			ImageManager.EndAddFrames(count);
		}		
	}
	
	public static void getDisplayProperties(int[] props)
	{
		synchronized(ImageManager.lock)
		{
			ImageManager.GetDisplayProperties(props);	
		}		
	}
	
	public static int getFilteredFrameProperties(int frame, int[] props)
	{
		synchronized(ImageManager.lock)
		{
			return ImageManager.GetFilteredFrameProperties(frame, props);
		}		
	}
	
	public static int getDisplayBuffer(int frame, int[] pixels)
	{
		synchronized(ImageManager.lock)
		{
			return ImageManager.GetDisplayBuffer(frame, pixels);
		}		
	}
	
	public static void initProcessor()
	{
		synchronized(ImageManager.lock)
		{
			ImageManager.InitProcessor();
		}		
	}
	
	public static void processFrame(int frame, boolean allocTo)
	{	
		synchronized(ImageManager.lock)
		{
			// bThreads is always passed as false.
			ImageManager.ProcessFrame(frame, allocTo, false);
		}		
	}
	
	public static void setRefFrame(int frame)
	{
		synchronized(ImageManager.lock)
		{
			ImageManager.SetRefFrame(frame);
		}		
	}
	
	public static boolean estimateMotionFrames()
	{
		synchronized(ImageManager.lock)
		{
			// bKMeans, bErosion and bDilation are always passed as false.
			return ImageManager.EstimateMotionFrames(false, false, false);
		}
	}

	public static boolean previewColorFilter(int[] inputPixels, int[] filteredPixels, int width, int height, int type, String truncated)
	{
		synchronized(ImageManager.lock)
		{
			return ImageManager.PreviewColorFilter(inputPixels, filteredPixels, width, height, type, truncated);
		}
	}

	public static boolean generateAnimation(String truncatePath, String sdCardPath, String fileGUID, String fileBuild, int[] dimensions, int nFrames, int fps, int option, MotionRegion[] motions, 
				int disable, int type, boolean bGifOrPng, boolean bTransparency)
	{
		synchronized(ImageManager.lock)
		{
			// bColorCorr is always passed as true; every other argument goes through unchanged.
			return ImageManager.GenerateAnimation(truncatePath, sdCardPath, fileGUID, fileBuild, dimensions, nFrames, fps, option, motions, disable, type, bGifOrPng, bTransparency, true);
		}
	}

	public static void getFrameEdgesWidth(int[] edges)
	{
		synchronized(ImageManager.lock)
		{
			ImageManager.GetFrameEdgesWidth(edges);
		}
	}
	
	public static String scaleAnimation(String truncatePath, String sdCardPath, int scalefactor)
	{
		synchronized(ImageManager.lock)
		{
			return ImageManager.ScaleAnimation(truncatePath, sdCardPath, scalefactor);
		}
	}

	public static boolean releaseProcessor()
	{
		synchronized(ImageManager.lock)
		{
			return ImageManager.ReleaseProcessor();
		}		
	}

	public static void cancelProcessing()
	{
		// It takes no lock, so it does not wait and can reach the native side while another thread
		// is inside a locked call such as generateAnimation or processFrame.
		ImageManager.Cancel();
	}
	
	public static void destroyAll()
	{
		synchronized(ImageManager.lock)
		{
			// It holds the lock, so teardown cannot start while another method is in the middle of
			// a native call.
			ImageManager.Destroy();
		}
	}
	
	// Declare methods as Native
	private static native void Load();
	private static native void Init(int count);
	private static native int Alloc(int index);
	private static native int AddImageRGBA(int index, int[] pixels, int x0, int y0, int w, int h);
	private static native void EndAddFrames(int count);
	private static native void GetDisplayProperties(int[] props);
	private static native int GetFilteredFrameProperties(int frame, int[] props);
	private static native int GetDisplayBuffer(int frame, int[] pixels);
	private static native void InitProcessor();
	private static native void ProcessFrame(int frame, boolean allocTo, boolean bThreads);
	private static native void SetRefFrame(int frame);
	private static native boolean EstimateMotionFrames(boolean bKMeans, boolean bErosion, boolean bDilation);
	private static native boolean PreviewColorFilter(int[] in, int[] out, int w, int h, int type, String truncated);
	private static native boolean GenerateAnimation(String truncatePath, String savePath, String fileGUID, String fileBuild, int[] dimensions, int frames, int fps, int option, 
			MotionRegion[] motions, int disable, int type, boolean bGifOrPng, boolean bTransparency, boolean bColorCorr);
	private static native void GetFrameEdgesWidth(int[] edges);
	private static native String ScaleAnimation(String truncatePath, String savePath, int scalefactor);
	private static native boolean ReleaseProcessor();
	private static native void Cancel();
	private static native void Destroy();
}
