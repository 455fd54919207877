/*
 * Ends the autofocus phase of the capture screen by clearing autoFocusPending and then starting
 * the recording.
 */
package com.application.fotodanz;

import android.hardware.Camera;

/**
 * Auto focus callback of the capture screen: once the camera has focused, the recording starts.
 */
final class FocusCompleteCallback implements Camera.AutoFocusCallback {

    final CaptureActivity activity;

    FocusCompleteCallback(CaptureActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        // The focus phase is over, so the record button can stop the recording again.
        activity.autoFocusPending = false;
        // The success flag is never checked, so recording starts even when focusing failed.
        activity.startVideoRecording();
    }
}
