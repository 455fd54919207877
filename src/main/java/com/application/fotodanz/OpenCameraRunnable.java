/*
 * Opens the camera selected by activity.cameraFacing and hands it back through the one-element
 * array the caller supplies, since a Runnable cannot return a value.
 */
package com.application.fotodanz;

import android.hardware.Camera;

import com.crashlytics.android.Crashlytics;

/**
 * Opens the camera of the current facing into cam[0]; it stays null when the camera can't be
 * opened.
 */
final class OpenCameraRunnable implements Runnable {

    final CaptureActivity activity;
    final Camera[] cam;

    OpenCameraRunnable(CaptureActivity parentActivity, Camera[] camHolder) {
        activity = parentActivity;
        cam = camHolder;
    }

    @Override
    public final void run() {
        try {
            cam[0] = Camera.open(activity.cameraFacing);
        } catch (RuntimeException e) {
            // Camera.open throws a RuntimeException when the camera is busy or absent; cam[0] is
            // then left unchanged.
            Crashlytics.log("CaptAct->OpenCamera failed " + e.getMessage());
        }
    }
}
