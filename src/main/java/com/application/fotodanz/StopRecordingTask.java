package com.application.fotodanz;

import java.util.TimerTask;

/**
 * =================================================================================================
 * INNER CLASS FOR STOPPING VIDEO RECORDING AFTER MAX LIMIT HAS BEEN HIT ///////////////////////////
 * =================================================================================================
 */
final class StopRecordingTask extends TimerTask {

    /**
     * context of activity
     */
    final CaptureActivity activity;

    /**
     * 1. activity constructor
     */
    StopRecordingTask(CaptureActivity parentActivity) {
        activity = parentActivity;
    }

    /**
     * stop recording
     */
    @Override
    public final void run() {

        // This runs on the timer thread; stopping touches views and the recorder, so it is posted
        // to the UI thread.
        activity.runOnUiThread(new FinishRecordingRunnable(this));

        if (activity.uiHandler != null) {

            /**
             * 2. hide overlay with a delay
             */
            activity.uiHandler.postDelayed(new DelayedHideOverlayRunnable(this), 800);
        }
    }
}
