package com.application.fotodanz;

/**
 * =================================================================================================
 * INNER CLASS TO TRIGGER AUTO FOCUS SHORTLY AFTER VIDEO PROCESSING STARTS ////////////////////////
 * =================================================================================================
 */
final class DelayedProcessingStartRunnable implements Runnable {

    /**
     * task that created this runnable
     */
    final VideoFramesTask task;

    /**
     * 1. constructor
     */
    DelayedProcessingStartRunnable(VideoFramesTask parentTask) {
        task = parentTask;
    }

    /**
     * Runs on the looper of the Handler created in onPreExecute, 300 ms after the task started.
     */
    @Override
    public final void run() {

        /**
         * 1. trigger auto focus on the activity
         */
        task.activity.triggerAutoFocus();
    }
}
