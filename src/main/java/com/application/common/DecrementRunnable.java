/*
 * Steps the Animator's frame back one when playState is 2 and not paused; below firstFrame it
 * wraps to lastFrame.
 */
package com.application.common;

final class DecrementRunnable implements Runnable 
{
	final DecrementTimerTask task;

	DecrementRunnable(DecrementTimerTask task)
	{
		this.task = task;
	}

	public final void run()
	{
		if(task.owner.playState == 2)
		{
			if(!task.owner.paused)
			{
				task.owner.frame--;	
				if(task.owner.frame < task.owner.firstFrame)
				{
					task.owner.frame = task.owner.lastFrame;
				}
			}
		}
	}
}
