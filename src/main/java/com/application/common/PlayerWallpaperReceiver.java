/*
 * Belongs to a PlayerWallpaperService and changes that service's animationPath and current engine.
 * The file it reads is the one AlbumActivity.setLiveWallpaper writes just before it sends the
 * broadcast.
 */
package com.application.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Wallpaper broadcasts: SET_WALLPAPER_ANIMATION reads the animation path again and reloads the
 * engine; STOP_WALLPAPER stops it.
 */
public class PlayerWallpaperReceiver extends BroadcastReceiver
{
	final PlayerWallpaperService service;

	public PlayerWallpaperReceiver(PlayerWallpaperService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if ("com.application.fotodanz.SET_WALLPAPER_ANIMATION".equals(intent.getAction()))
		{
			try
			{
				// Only the file's first line is taken. If reading fails, the old path stays and is
				// reloaded anyway.
				BufferedReader reader = new BufferedReader(new FileReader(AppPaths.dataPath + "PlayerWallpaperService"));
				service.animationPath = reader.readLine();
				reader.close();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			if (service.engine != null)
			{
				service.engine.load();
			}
		}
		else if (service.engine != null)
		{
			// Any action other than SET_WALLPAPER_ANIMATION stops the engine, not only
			// STOP_WALLPAPER.
			service.engine.stop();
		}
	}
}
