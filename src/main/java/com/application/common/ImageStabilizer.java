/*
 * Stabilizes a sequence of bitmaps with OpenCV. addBitmap copies each bitmap into a four-channel
 * 8-bit Mat, allocates an output Mat of the same size and records both native addresses. stabilize
 * hands the address arrays and the count to native code, which writes its results into the output
 * Mats, and getStabilizedBitmap copies one of them back into a new Bitmap. The lists and arrays
 * exist only between init and release, so calls run init, addBitmap for each frame, stabilize,
 * getStabilizedBitmap, then release, and need init again afterwards.
 */
package com.application.common;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class ImageStabilizer
{	
	private ArrayList inputMats;
	private ArrayList outputMats;	
	private long[] inputAddresses;
	private long[] outputAddresses;
	private int frameIndex;
	private int frameCount;
	
	static
	{
        // The native library loads only when OpenCV initializes; otherwise the native methods stay
        // unlinked and calling them throws UnsatisfiedLinkError.
        if (OpenCVLoader.initDebug()) 
        {
			System.loadLibrary("ImageStabilizer");
        }
    }
	
	public final void init()
	{
		inputMats = new ArrayList();
		outputMats = new ArrayList();		
		frameIndex = 0;
		frameCount = 0;
		
		// Fixed capacity: a 101st addBitmap before release throws ArrayIndexOutOfBoundsException.
		inputAddresses = new long[100];		
		outputAddresses = new long[100];
	}
	
	public final void addBitmap(Bitmap bmp)
	{
		Mat inputMat = new Mat(bmp.getHeight(), bmp.getWidth(), CvType.CV_8UC4);
        Utils.bitmapToMat(bmp, inputMat);        
        inputMats.add(inputMat);
        inputAddresses[frameIndex] = inputMat.getNativeObjAddr();
        
        Mat outputMat = new Mat(bmp.getHeight(), bmp.getWidth(), CvType.CV_8UC4);
        outputMats.add(outputMat);
        outputAddresses[frameIndex] = outputMat.getNativeObjAddr();
                
        // frameIndex and frameCount always rise together, so frameCount is also the number of
        // filled slots handed to stabilize.
        frameIndex++;
        frameCount++;
	}
	
	public final int stabilize()
	{
		return this.getStabilizedImages(inputAddresses, outputAddresses, frameCount);
	}
	
	public final Bitmap getStabilizedBitmap(int index)
	{
		Mat myMat = (Mat)outputMats.get(index);
		Bitmap bmp = Bitmap.createBitmap(myMat.cols(), myMat.rows(), Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(myMat, bmp);
		
		return bmp;
	}
	
	public final void release()
	{	
		// The Mats' native buffers are freed now, not when the collector gets to them
		for (Object mat : inputMats) ((Mat) mat).release();
		for (Object mat : outputMats) ((Mat) mat).release();
        inputMats.clear();
        inputMats = null;
        outputMats.clear();
        outputMats = null;        
        frameIndex = 0;
        frameCount = 0;
        inputAddresses = null;
        outputAddresses = null;
	}

	public native int getStabilizedImages(long[] inputMatsAddr, long[] outputMatsAddr, int frameCount);
	public native int getProgress();
	public native void cancel();
}
