/*
 * Runs on the Timer's thread and posts all its work to the UI thread, where the views and recorder
 * state it changes are handled.
 */
package com.application.fotodanz;

import android.view.View;

import java.util.TimerTask;

/**
 * Cancels a running recording (back pressed): releases the recorder and rolls the controls back
 * without handing the clip on.
 */
final class CancelRecordingTimerTask extends TimerTask {

    final CaptureActivity activity;

    CancelRecordingTimerTask(CaptureActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared before the recorder is released. Unlike FinishRecordingRunnable, no
                // length is measured and no VideoFramesTask starts.
                activity.recording = false;
                activity.recordChronometer.stop();
                activity.recordChronometer.setVisibility(View.INVISIBLE);
                activity.releaseRecorder();
                // the torch of the recording goes off, as when a clip is processed
                activity.triggerAutoFocus();
                activity.cancelTimers();
                if (activity.recordButton != null) activity.recordButton.resetState();
                // Cleared last, just before the controls come back.
                activity.recordingActive.set(false);
                activity.gestureView.enable();
                activity.enableControls();
            }
        });
    }
}
