/*
 * Runs a new StopRecordingTask through FinishRecordingRunnable at once on the calling thread, so
 * the time-limit path shares the steps of a manual stop.
 */
package com.application.fotodanz;

/**
 * Ends a recording that reached its time limit (onInfo) the same way as a stop by hand.
 */
final class StopRecordingRunnable implements Runnable {

    final CaptureActivity activity;

    StopRecordingRunnable(CaptureActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public final void run() {
        new FinishRecordingRunnable(new StopRecordingTask(activity)).run();
    }
}
