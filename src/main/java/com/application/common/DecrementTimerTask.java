/*
 * Runs on the Timer thread and only posts a DecrementRunnable, so the frame change happens on the
 * owner's handler thread.
 */
package com.application.common;

import java.util.TimerTask;

public final class DecrementTimerTask extends TimerTask
{
	final Animator owner;

	public DecrementTimerTask(Animator owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		owner.handler.post(new DecrementRunnable(this));
	}
}
