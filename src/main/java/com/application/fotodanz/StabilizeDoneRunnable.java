/*
 * Sets the processing dialog's message back to the general processing text once stabilization
 * ends; the activity argument is not stored.
 */
package com.application.fotodanz;

/**
 * Puts the processing dialog's text back once the frames are stabilized.
 */
final class StabilizeDoneRunnable implements Runnable {

    final ProcessingDialog dialog;

    StabilizeDoneRunnable(CaptureActivity parentActivity, ProcessingDialog progressDialog) {
        dialog = progressDialog;
    }

    @Override
    public final void run() {
        dialog.setMessage("Processing video...");
    }
}
