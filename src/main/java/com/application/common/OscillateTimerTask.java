/*
 * Runs on the Timer thread and only posts an OscillateRunnable, so the frame change happens on the
 * owner's handler thread.
 */
package com.application.common;

import java.util.TimerTask;

public final class OscillateTimerTask extends TimerTask
{
	final Animator owner;

	public OscillateTimerTask(Animator owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		owner.handler.post(new OscillateRunnable(this));
	}
}
