/*
 * Stops the capture preview but keeps the camera, so the preview can restart without reopening it;
 * with a null camera it does nothing.
 */
package com.application.fotodanz;

/**
 * Stops the camera preview on the UI thread; the camera stays open.
 */
final class PreviewStopRunnable implements Runnable {

    final CaptureActivity activity;

    PreviewStopRunnable(CaptureActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public final void run() {
        if (activity.camera != null) activity.camera.stopPreview();
    }
}
