/*
 * Shuts the camera down: the preview stops before release, and camera becomes null so
 * StartCameraPreviewRunnable opens a new one. previewRunning is cleared even when no camera was
 * held.
 */
package com.application.fotodanz;

/**
 * Stops the preview and releases the camera.
 */
final class StopCameraPreviewRunnable implements Runnable {

    final CaptureActivity activity;

    StopCameraPreviewRunnable(CaptureActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public final void run() {
        if (activity.camera != null) {
            activity.camera.stopPreview();
            activity.camera.release();
            activity.camera = null;
        }
        activity.previewRunning = false;
    }
}
