/*
 * Ends a recording once StopRecordingTask runs it, reaching CaptureActivity only through
 * task.activity. It measures the clip length from recordStartMs and frees the recorder and timers.
 * It then either hands the clip to VideoFramesTask or gives the controls back. recordingActive is
 * cleared here only on the short-clip path.
 */
package com.application.fotodanz;

import android.os.SystemClock;
import android.view.View;

import com.crashlytics.android.Crashlytics;

final class FinishRecordingRunnable implements Runnable {

    /**
     * outer task that created this
     */
    final StopRecordingTask task;

    /**
     * constructor
     */
    FinishRecordingRunnable(StopRecordingTask parentRunnable) {

        /**
         * 1. store outer task
         */
        task = parentRunnable;
    }

    @Override
    public void run() {

        /**
         * 1. crashlytics entry
         */
        Crashlytics.log("CaptAct->StopRecordingTask run");

        /**
         * 2. reset record state
         */
        task.activity.recording = false;

        /**
         * 3. measure recording duration
         */
        task.activity.recordedTimeMs = (int) (SystemClock.elapsedRealtime() - task.activity
                .recordStartMs);

        /**
         * 4. stop recording
         */
        task.activity.recordChronometer.stop();
        // Redraws the chronometer so it shows the final time.
        task.activity.recordChronometer.invalidate();

        /**
         * 5. release recorder
         */
        task.activity.releaseRecorder();

        /**
         * 6. cancel timers
         */
        task.activity.cancelTimers();

        /**
         * 7. reset record button
         */
        if (task.activity.recordButton != null) {
            task.activity.recordButton.resetState();
        }

        /**
         * 8. show recording length
         */
        task.activity.recordChronometer.setVisibility(View.VISIBLE);

        /**
         * 9. go to edit view if recording has been > 1 sec
         */
        if (task.activity.recordedTimeMs > 1000) {

            // For example, 1500 ms goes on to frame extraction. 800 ms or exactly 1000 ms does
            // not, since the test is strictly greater.
            new VideoFramesTask(task.activity).execute();

        } else {

            task.activity.recordingActive.set(false);
            task.activity.enableControls();
        }
    }
}
