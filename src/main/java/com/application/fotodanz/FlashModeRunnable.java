/*
 * Reads the camera's parameters, sets the flash mode to off and writes them back, so a torch lit
 * for recording goes dark.
 */
package com.application.fotodanz;

import android.hardware.Camera;

import com.crashlytics.android.Crashlytics;

/**
 * Turns the torch of the recording off once the clip is being processed.
 */
final class FlashModeRunnable implements Runnable {

    final CaptureActivity activity;

    FlashModeRunnable(CaptureActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public final void run() {
        try {
            Camera.Parameters parameters = activity.camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            activity.camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // A RuntimeException from the camera is logged and not rethrown, so the caller carries
            // on with the flash left in whatever mode it had.
            Crashlytics.log("CaptAct->FlashMode off failed " + e.getMessage());
        }
    }
}
