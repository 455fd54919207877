package com.application.fotodanz;

/**
 * Runnable that runs the splash screen's privacy check of the task's activity when run.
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

	// go on from the splash screen to the privacy check
	@Override
	public final void run()
	{
        target.activity.checkPrivacyPolicy();
	}	
}
