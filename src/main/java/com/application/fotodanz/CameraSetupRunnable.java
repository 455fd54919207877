/*
 * Only touches CaptureActivity.liveView, so it must run on the UI thread after that view has been
 * set.
 */
package com.application.fotodanz;

/**
 * Asks for a new layout of the live view, so onGlobalLayout fits it to the new frame size.
 */
final class CameraSetupRunnable implements Runnable {

    final CaptureActivity activity;

    CameraSetupRunnable(CaptureActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public final void run() {
        activity.liveView.requestLayout();
    }
}
