package com.application.common;

import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.IOException;

public abstract class GenericDecoder
{
	private long m_ID;
		
	public GenericDecoder()
	{
		// IDs come from the millisecond uptime clock; the 5 ms pause keeps decoders built back to
		// back on one thread from sharing an ID.
		m_ID = SystemClock.elapsedRealtime();
		
		try 
		{
			Thread.sleep(5);
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
	}	
	
	public long getID()
	{
		return m_ID;
	}
	
	/**
	 * Opens the animation at filePath with the decoder its header calls for: a GIF, else an
	 * animated PNG (the file has no extension, and a saved one is named .gif either way).
	 * Returns null when it cannot be read or holds no frame.
	 */
	public static GenericDecoder openFile(String filePath)
	{
		byte[] header = new byte[4];
		try
		{
			FileInputStream in = new FileInputStream(filePath);
			try
			{
				in.read(header);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			return null;
		}
		GenericDecoder decoder = new String(header).equals("GIF8") ? new GIFDecoder() : new APNGDecoder();
		if (decoder.init() && decoder.open(filePath) && decoder.getFramesCount() > 0)
		{
			return decoder;
		}
		decoder.destroy();
		return null;
	}

	public abstract boolean init();
	public abstract boolean open(String filePath);	
	public abstract int GetDelayTime();
	public abstract String getGUID();
	public abstract String getBuild();
	public abstract int getFramesCount();
	public abstract FrameData getFrame(int nFrame);	
	public abstract void getFrameProps(int nFrame, int[] frameProps);
	public abstract boolean initSharedMemory(int nFrame);
	public abstract boolean fillFrameShared(int nFrame);
	public abstract void destroy();
}
