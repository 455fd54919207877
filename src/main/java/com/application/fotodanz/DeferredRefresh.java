package com.application.fotodanz;

/**
 * Runnable that resets the filter wheels of the task's activity when run.
 */
final class DeferredRefresh implements Runnable
{
	// reference to the owning timer task
	final FotoDanzTimerTask target;

	// class constructor
	DeferredRefresh(FotoDanzTimerTask task)
	{
		target = task;
	}

	// force reset filter wheels
	@Override
	public final void run()
	{
        target.activity.resetWheels();
	}	
}
