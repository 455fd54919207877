/*
 * Custom View that plays multi-frame images. load() decodes every frame into a full-size Bitmap on
 * a background HandlerThread, then goes back to the main thread to publish the frames and start an
 * Animator. The Animator steps frames by posting to the render handler, each dispatched message
 * triggers postInvalidate, and onDraw draws whatever getCurrentBitmap picks. play, pause and
 * stopPlayback drive the animator, and stopThread ends the thread and drops the animator, which
 * the next load rebuilds. A still bitmap is drawn instead while showingStill is set or no frames
 * are ready.
 */
package com.application.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.application.callback.TouchListener;
import com.application.common.Animator;
import com.application.common.FrameData;
import com.application.common.GenericDecoder;
import com.application.common.LoopConstants;

/**
 * Plays an animated GIF or PNG file: decodes it on its own render thread, steps the frames with an
 * Animator in the chosen loop mode and draws the current frame, or a still bitmap when one is shown.
 * Reports load, tap and long press to its TouchListener.
 */
public class AnimationPlayer extends View
{
	private HandlerThread renderThread;
	private Handler renderHandler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Animator animator;
	private TouchListener listener;
	private final GestureDetector gestureDetector;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect destRect = new Rect();
	private volatile Bitmap[] frames;
	/**
	 * Frame delay in ms, written by decode on the render thread and read on the main thread when
	 * the animator starts; a file without a positive delay gets 66.
	 */
	private int delay;
	private int loopMode = LoopConstants.DEFAULT;
	private Bitmap still;
	private boolean showingStill;
	/**
	 * Stays true until the animator has been started, so play() knows whether to call start or
	 * only resume.
	 */
	private boolean stopped = true;

	public AnimationPlayer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				// Returning true from onDown claims the gesture; without it the detector would
				// never receive the rest of the touch and could not detect a tap or a long press.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				if (listener != null)
				{
					listener.onPlayerTapped();
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
				if (listener != null)
				{
					listener.onPlayerLongPressed();
				}
			}
		});
	}

	public void setListener(TouchListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Decodes the file (GIF or APNG, told by its header) on the render thread, then plays it from
	 * the first frame and calls onPlayerReady() on the main thread.
	 */
	public void load(final String path)
	{
		// Any running animation is stopped first, so the old frames do not keep animating while
		// the new file decodes.
		stopPlayback();
		// The render thread, its handler and the animator are created once and reused across loads
		// until stopThread clears them.
		if (renderThread == null)
		{
			renderThread = new HandlerThread("AnimationPlayer");
			renderThread.start();
			// every frame step the animator posts here is followed by a redraw
			renderHandler = new Handler(renderThread.getLooper())
			{
				@Override
				public void dispatchMessage(Message msg)
				{
					super.dispatchMessage(msg);
					// postInvalidate is used because this runs on the render thread, where
					// invalidate may not be called.
					postInvalidate();
				}
			};
			animator = new Animator(renderHandler);
		}
		renderHandler.post(new Runnable()
		{
			public void run()
			{
				final Bitmap[] decoded = decode(path);
				mainHandler.post(new Runnable()
				{
					public void run()
					{
						// animator is null here when stopThread ran during decoding, so a late
						// result is dropped; a failed decode leaves the previous frames in place,
						// stopped.
						if (decoded == null || animator == null)
						{
							return;
						}
						frames = decoded;
						showingStill = false;
						animator.start(decoded.length, delay, loopMode);
						stopped = false;
						invalidate();
						if (listener != null)
						{
							listener.onPlayerReady();
						}
					}
				});
			}
		});
	}

	private Bitmap[] decode(String path)
	{
		GenericDecoder decoder = GenericDecoder.openFile(path);
		if (decoder == null)
		{
			Log.e("AnimationPlayer", "cannot read " + path);
			return null;
		}
		try
		{
			int count = decoder.getFramesCount();
			delay = decoder.GetDelayTime() > 0 ? decoder.GetDelayTime() : 66;
			FrameData[] parts = new FrameData[count];
			int width = 0;
			int height = 0;
			for (int i = 0; i < count; i++)
			{
				parts[i] = decoder.getFrame(i);
				// The canvas must cover every frame's rectangle: a frame 50 pixels wide at offsetX
				// 30 needs a width of 80.
				width = Math.max(width, parts[i].offsetX + parts[i].width);
				height = Math.max(height, parts[i].offsetY + parts[i].height);
			}
			// each frame is its rectangle drawn over the previous frame; transparent pixels keep it
			int[] canvas = new int[width * height];
			Bitmap[] result = new Bitmap[count];
			for (int i = 0; i < count; i++)
			{
				parts[i].drawOn(canvas, width, i == 0);
				// createBitmap copies the pixels out of the shared canvas, so later drawOn calls
				// do not change frames already built.
				result[i] = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
			}
			return result;
		}
		finally
		{
			// The decoder is destroyed even when reading a frame throws; the exception still
			// reaches the render thread.
			decoder.destroy();
		}
	}

	public void play()
	{
		if (frames == null || animator == null)
		{
			return;
		}
		showingStill = false;
		// After stopPlayback or before the first start, play restarts the animator; otherwise
		// resume continues from the current frame.
		if (stopped)
		{
			animator.start(frames.length, delay, loopMode);
			stopped = false;
		}
		animator.resume();
		invalidate();
	}

	public void pause()
	{
		if (animator != null)
		{
			animator.pause();
		}
	}

	public void stopPlayback()
	{
		if (animator != null)
		{
			animator.stop();
		}
		stopped = true;
	}

	public void stopThread()
	{
		stopPlayback();
		if (renderThread != null)
		{
			// quitSafely lets messages that are already due run before the looper ends; a later
			// load builds a new thread and animator.
			renderThread.quitSafely();
			renderThread = null;
			renderHandler = null;
			animator = null;
		}
	}

	public void release()
	{
		stopThread();
		// After release there are no frames and no still, so onDraw draws nothing until a new load
		// or setBitmap.
		frames = null;
		still = null;
		listener = null;
	}

	public void setLoopMode(int loopMode)
	{
		// The mode is also stored here, so it applies to the next start from load or play.
		this.loopMode = loopMode;
		if (animator != null)
		{
			animator.setLoopMode(loopMode);
		}
	}

	public void onActivityPause()
	{
		pause();
	}

	public void onActivityResume()
	{
		if (animator != null)
		{
			// Only resumes: unlike play, it never restarts a stopped animator.
			animator.resume();
		}
	}

	/**
	 * Sets the still bitmap drawn until an animation is loaded.
	 */
	public void setBitmap(Bitmap bitmap)
	{
		still = bitmap;
		invalidate();
	}

	/**
	 * Shows the bitmap instead of the animation until it plays again.
	 */
	public void showBitmap(Bitmap bitmap)
	{
		still = bitmap;
		showingStill = true;
		invalidate();
	}

	public Bitmap getCurrentBitmap()
	{
		Bitmap[] shown = frames;
		// showingStill takes precedence over the frames, and without an animator the still is
		// shown too.
		if (showingStill || shown == null || animator == null)
		{
			return still;
		}
		// The index is clamped to 0..length-1, so an animator index of 12 on 10 frames shows frame
		// 9.
		return shown[Math.max(0, Math.min(animator.getFrame(), shown.length - 1))];
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Bitmap bitmap = getCurrentBitmap();
		// A recycled bitmap cannot be drawn, so it is skipped rather than letting drawBitmap
		// throw.
		if (bitmap == null || bitmap.isRecycled())
		{
			return;
		}
		// fit the bitmap into the view, centred, keeping its aspect ratio
		float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		int w = (int) (bitmap.getWidth() * scale);
		int h = (int) (bitmap.getHeight() * scale);
		destRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		canvas.drawBitmap(bitmap, null, destRect, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// All touches go only to the detector, and its result is what the view returns.
		return gestureDetector.onTouchEvent(event);
	}
}
