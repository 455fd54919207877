/*
 * Bounces the Animator's frame between firstFrame and lastFrame when playState is 2 and not
 * paused; with first 0 and last 3, successive runs give 1, 2, 3, 2, 1, 0, 1.
 */
package com.application.common;

final class OscillateRunnable implements Runnable 
{
	final OscillateTimerTask task;

	OscillateRunnable(OscillateTimerTask task)
	{
		this.task = task;
	}

	public final void run()
	{
		if(task.owner.playState == 2)
		{
			if(!task.owner.paused)
			{
				// Check margins
				if(!task.owner.reversing && task.owner.frame >= task.owner.lastFrame)
				{
					task.owner.reversing = true;
				}
				
				if(task.owner.frame <= task.owner.firstFrame)
				{
					task.owner.reversing = false;
				}
				
				// Write frame				
				if(!task.owner.reversing)
				{
					task.owner.frame++;
				}
				else
				{
					task.owner.frame--;
				}
			}
		}
	}
}
