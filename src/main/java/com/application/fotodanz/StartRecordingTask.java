package com.application.fotodanz;

import android.os.FileObserver;
import android.util.Log;

import com.application.common.AppPaths;

import java.util.TimerTask;

/**
 * =================================================================================================
 * INNER CLASS FOR STARTING RECORDING AFTER A SHORT TIMER /////////////////////////////////////////
 * =================================================================================================
 */
final class StartRecordingTask extends TimerTask {

    /**
     * context of activity
     */
    final CaptureActivity activity;

    /**
     * 1. activity constructor
     */
    StartRecordingTask(CaptureActivity parentActivity) {
        activity = parentActivity;
    }

    /**
     * if a media recorder exists then start it on the ui thread
     */
    @Override
    public final void run() {

        try {
            if (activity.mediaRecorder != null) {

                /**
                 * 2. start file observer
                 */
                final FileObserver observer = new RecordingFileObserver(this, AppPaths.tempDir +
                        "capture.mp4");
                // Watching starts before the recorder is started on the UI thread, so the close of
                // capture.mp4 cannot happen unobserved.
                observer.startWatching();

                // The observer is handed over so the runnable can stop it if starting the recorder
                // fails.
                activity.runOnUiThread(new StartRecordingRunnable(this, observer));
            }
        } catch (Exception e) {
            // This runs on the timer thread; exceptions are only logged here.
            Log.e("CaptureActivity", e.getMessage());
        }
    }
}
