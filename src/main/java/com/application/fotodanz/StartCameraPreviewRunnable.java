/*
 * Brings the capture screen back to a ready state. It opens the camera if none is held, lets the
 * activity pick the camcorder profile, then applies the preview size and continuous-video focus
 * and starts a portrait preview with the activity's frame buffer. Only after the preview runs does
 * it refresh the flash flags, reset the recording state and enable the controls, so any failure
 * before that leaves the controls untouched.
 */
package com.application.fotodanz;

import android.hardware.Camera;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.List;

/**
 * Opens the camera of the current facing and starts its portrait preview at the video size, ready
 * for a new recording.
 */
final class StartCameraPreviewRunnable implements Runnable {

    final CaptureActivity activity;

    StartCameraPreviewRunnable(CaptureActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public final void run() {
        try {
            // A camera that is already open is reused, so running this after PreviewStopRunnable
            // restarts the same camera.
            if (activity.camera == null) activity.camera = Camera.open(activity.cameraFacing);
            activity.setupCamcorderProfile();
            Camera camera = activity.camera;
            Camera.Parameters parameters = camera.getParameters();
            // setupCamcorderProfile found a preview size equal to the video size.
            if (activity.frameWidth != 0) parameters.setPreviewSize(activity.videoWidth, activity.videoHeight);
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous-video focus is set only for facing 0
            // (Camera.CameraInfo.CAMERA_FACING_BACK) and only when that camera lists the mode;
            // other cameras keep their default focus.
            if (activity.cameraFacing == 0 && focusModes != null
                    && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
            // A 90 degree turn shows the sensor's landscape image upright on a portrait screen.
            camera.setDisplayOrientation(90);
            if (activity.surfaceHolder != null) camera.setPreviewDisplay(activity.surfaceHolder);
            camera.addCallbackBuffer(activity.frameBuffer);
            camera.startPreview();
            activity.previewRunning = true;
            // The flash flags follow the camera now open, so enableControls sees its torch.
            List<String> flashModes = parameters.getSupportedFlashModes();
            // hasFlash only means the camera reports some flash modes; hasTorch also needs the
            // torch mode, which FlashModeRunnable later turns off.
            activity.hasFlash = flashModes != null;
            activity.hasTorch = flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
            activity.resetRecording();
            activity.enableControls();
        } catch (IOException | RuntimeException e) {
            // No camera: the record button stays disabled.
            Crashlytics.log("CaptAct->StartCameraPreview failed " + e.getMessage());
        }
    }
}
