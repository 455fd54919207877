/*
 * Sets the processing dialog's message to the stabilizing text as that phase begins;
 * StabilizeDoneRunnable later puts the general text back. The activity argument is not stored.
 */
package com.application.fotodanz;

/**
 * Tells on the processing dialog that the frames are being stabilized.
 */
final class StabilizeStartRunnable implements Runnable {

    final ProcessingDialog dialog;

    StabilizeStartRunnable(CaptureActivity parentActivity, ProcessingDialog progressDialog) {
        dialog = progressDialog;
    }

    @Override
    public final void run() {
        dialog.setMessage("Stabilizing video...");
    }
}
