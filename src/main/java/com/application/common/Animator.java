/*
 * start resets the frame range and state, then setLoopMode swaps in a new daemon timer; each tick
 * posts one step to the handler, so frames change on the handler's thread. pause and resume only
 * gate the steps, and after stop setLoopMode does nothing until the next start.
 */
package com.application.common;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Steps the frame index of an animation on a timer, forward, yo-yo or in reverse; each step is
 * posted to the given handler.
 */
public class Animator
{
	final Handler handler;
	volatile int playState;
	volatile boolean paused;
	volatile int frame;
	int firstFrame;
	int lastFrame;
	boolean reversing;
	private int delay;
	private Timer timer;

	public Animator(Handler handler)
	{
		this.handler = handler;
	}

	public synchronized void start(int frameCount, int delayMs, int loopMode)
	{
		firstFrame = 0;
		lastFrame = frameCount - 1;
		// REVERSE begins at the last frame: frameCount 10 starts at 9, the other modes at 0.
		frame = (loopMode == LoopConstants.REVERSE) ? lastFrame : firstFrame;
		reversing = false;
		delay = delayMs;
		paused = false;
		playState = 2;
		setLoopMode(loopMode);
	}

	public synchronized void setLoopMode(int loopMode)
	{
		if (playState != 2)
		{
			return;
		}
		if (timer != null)
		{
			timer.cancel();
		}
		TimerTask task;
		if (loopMode == LoopConstants.REVERSE)
		{
			task = new DecrementTimerTask(this);
		}
		else if (loopMode == LoopConstants.YOYO)
		{
			task = new OscillateTimerTask(this);
		}
		else
		{
			task = new TimerTask()
			{
				public void run()
				{
					handler.post(new Runnable()
					{
						public void run()
						{
							if (playState == 2 && !paused)
							{
								// Wraps from lastFrame to firstFrame: with 10 frames, 9 goes to 0.
								frame = (frame >= lastFrame) ? firstFrame : frame + 1;
							}
						}
					});
				}
			};
		}
		timer = new Timer("Animator", true);
		// Ticks every delay ms, starting one delay after scheduling.
		timer.schedule(task, delay, delay);
	}

	public int getFrame()
	{
		return frame;
	}

	public void pause()
	{
		paused = true;
	}

	public void resume()
	{
		paused = false;
	}

	public synchronized void stop()
	{
		playState = 0;
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}
}
