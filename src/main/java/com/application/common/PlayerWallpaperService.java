/*
 * Hosts a live wallpaper. onCreate reads the animation path from a file named
 * PlayerWallpaperService under AppPaths.dataPath and registers a receiver for the set-animation
 * and stop broadcasts. onCreateEngine builds a WallpaperEngine, and onDestroy releases the engine
 * and unregisters the receiver, undoing onCreate.
 */
package com.application.common;

import android.content.Intent;
import android.content.IntentFilter;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class PlayerWallpaperService extends WallpaperService
{
	WallpaperService wallpaperService;
	WallpaperEngine engine;
	private PlayerWallpaperReceiver receiver;
	String animationPath;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Member data
		wallpaperService = this;				
		this.receiver = new PlayerWallpaperReceiver(this);

		// Read wallpaper animation path from file
		char[] buf = new char[256];
		int nchar = 0;
		File textFile = new File(AppPaths.dataPath + "PlayerWallpaperService");
		try (FileReader reader = new FileReader(textFile))
		{
			// An empty file reads as -1: no path
			nchar = Math.max(reader.read(buf), 0);
			buf[nchar] = '\0';
		}
		catch (IOException ex)
		{
			// When the file cannot be opened, nchar stays 0, so animationPath ends up with no
			// characters.
			ex.printStackTrace();
		}

		// substring keeps only the characters the single read returned, dropping the rest of the
		// 256-char buffer.
		animationPath = new String(buf).substring(0, nchar);
		
		// Set up a filter for wallpaper broadcasts
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.application.fotodanz.SET_WALLPAPER_ANIMATION");
		filter.addAction("com.application.fotodanz.STOP_WALLPAPER");
        registerReceiver(this.receiver, filter);        
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.i("PlayerWallpaperService", "Entered in onStartCommand");
		return super.onStartCommand(intent, flags, startId);
    }
	
	@Override
	public void onDestroy()
	{
		// Release the engine, if one was created
		if (engine != null)
		{
			engine.release();
			engine = null;
		}
		
		// Stop receiving broadcasts
		if(this.receiver != null)
        {
			// The field is cleared after unregistering, so a second pass does not unregister
			// again.
			PlayerWallpaperService.this.unregisterReceiver(this.receiver);
			this.receiver = null;
        }
				
		super.onDestroy();
	}		
	
	@Override
	public Engine onCreateEngine()
	{
		// Each call replaces the stored engine, so onDestroy releases only the most recent one.
		engine = new WallpaperEngine(this);
		return engine;
	}		
}
