package com.application.fotodanz;

/**
 * =================================================================================================
 * INNER RUNNABLE TO DEFER HIDING OF OVERLAY //////////////////////////////////////////////////////
 * =================================================================================================
 */
final class DelayedHideOverlayRunnable implements Runnable {

    /**
     * context of stop recording task
     */
    final StopRecordingTask task;

    /**
     * 1. store context
     */
    DelayedHideOverlayRunnable(StopRecordingTask parentTask) {

        task = parentTask;
    }

    /**
     * 2. hide on the ui thread
     */
    @Override
    public final void run() {

        /**
         * 3. inner run
         */
        task.activity.runOnUiThread(new HideOverlayRunnable(this));
    }
}
