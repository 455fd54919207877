/*
 * Plays an animation as the live wallpaper. load opens the decoder, sizes a pixel buffer and
 * bitmap to the union of all frame rectangles, and starts the Animator. run composites the frames
 * up to the animator's current one, draws them letterboxed on the surface and reposts itself every
 * delay ms while visible. Every entry point removes pending callbacks first, so at most one run is
 * ever queued.
 */
package com.application.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Live wallpaper engine: decodes the animation at the service's animationPath (GIF or APNG, told by
 * the file header) and draws its frames, stepped by an Animator, fitted into the wallpaper surface.
 */
public class WallpaperEngine extends WallpaperService.Engine implements Runnable
{
	final PlayerWallpaperService service;
	/**
	 * Created with no looper argument, so run is posted to the looper of the thread that
	 * constructs the engine.
	 */
	private final Handler handler = new Handler();
	private final Animator animator = new Animator(handler);
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect destRect = new Rect();
	private SurfaceHolder holder;
	private boolean visible;
	private GenericDecoder decoder;
	private int delay;
	private int width;
	private int height;
	private int[] pixels;
	private int composed;
	private Bitmap bitmap;

	public WallpaperEngine(PlayerWallpaperService service)
	{
		// Engine is an inner class of WallpaperService, so its super call needs the outer service
		// instance.
		service.super();
		this.service = service;
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder)
	{
		super.onSurfaceCreated(holder);
		this.holder = holder;
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder)
	{
		super.onSurfaceDestroyed(holder);
		handler.removeCallbacks(this);
		this.holder = null;
	}

	@Override
	public void onVisibilityChanged(boolean visible)
	{
		this.visible = visible;
		if (!visible)
		{
			handler.removeCallbacks(this);
			animator.pause();
		}
		else if (decoder == null)
		{
			load();
		}
		else
		{
			animator.resume();
			run();
		}
	}

	@Override
	public void onDestroy()
	{
		release();
		super.onDestroy();
	}

	/**
	 * Opens the animation at the service's animationPath and plays it from its first frame.
	 */
	void load()
	{
		stop();
		decoder = GenericDecoder.openFile(service.animationPath);
		if (decoder == null)
		{
			return;
		}
		int count = decoder.getFramesCount();
		// A missing or non-positive frame delay falls back to 66 ms, about 15 frames per second.
		delay = decoder.GetDelayTime() > 0 ? decoder.GetDelayTime() : 66;
		// the animation's size holds every frame's rectangle
		int[] props = new int[4];
		width = 0;
		height = 0;
		for (int i = 0; i < count; i++)
		{
			decoder.getFrameProps(i, props);
			// For example, a frame at x 10 with width 300 reaches 310, so width is at least 310.
			width = Math.max(width, props[0] + props[2]);
			height = Math.max(height, props[1] + props[3]);
		}
		pixels = new int[width * height];
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// -1 means nothing is composited yet, so the first run draws from frame 0.
		composed = -1;
		animator.start(count, delay, LoopConstants.FORWARD);
		run();
	}

	/* Draws the animator's frame and, while visible, comes back after a frame delay */
	public void run()
	{
		handler.removeCallbacks(this);
		if (decoder == null)
		{
			return;
		}
		// each frame is its rectangle drawn over the previous one (transparent pixels keep it), so
		// the frames up to the animator's are laid in order, from the first after a wrap
		int frame = animator.getFrame();
		// For example, after frame 9 of 10 the animator wraps to 0. Since 0 < 9, composed is reset
		// and frame 0 is drawn afresh.
		if (frame < composed)
		{
			composed = -1;
		}
		while (composed < frame)
		{
			composed++;
			decoder.getFrame(composed).drawOn(pixels, width, composed == 0);
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		Canvas canvas = (holder != null) ? holder.lockCanvas() : null;
		if (canvas != null)
		{
			// Fits the animation inside the canvas and keeps its aspect ratio. A 400x300 animation
			// on a 1080x1920 canvas scales by min(2.7, 6.4) = 2.7 to 1080x810 and is placed at (0,
			// 555, 1080, 1365), with black bars above and below.
			float scale = Math.min((float) canvas.getWidth() / width, (float) canvas.getHeight() / height);
			int w = (int) (width * scale);
			int h = (int) (height * scale);
			destRect.set((canvas.getWidth() - w) / 2, (canvas.getHeight() - h) / 2, (canvas.getWidth() + w) / 2,
					(canvas.getHeight() + h) / 2);
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(bitmap, null, destRect, paint);
			holder.unlockCanvasAndPost(canvas);
		}
		if (visible)
		{
			// While hidden nothing is posted, and onVisibilityChanged restarts the loop.
			handler.postDelayed(this, delay);
		}
	}

	/**
	 * Stops playing and closes the animation.
	 */
	void stop()
	{
		handler.removeCallbacks(this);
		animator.stop();
		if (decoder != null)
		{
			decoder.destroy();
			decoder = null;
		}
	}

	public void release()
	{
		stop();
		if (bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
	}
}
