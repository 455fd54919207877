package com.application.common;

import android.os.SystemClock;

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
