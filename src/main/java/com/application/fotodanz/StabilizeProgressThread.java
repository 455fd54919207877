/*
 * Polls an ImageStabilizer every 100 ms on a daemon thread while the stabilizer works on another
 * thread. Its 0 to 100 percent fills half of the dialog range, starting at startProgress. A cancel
 * request in cancelFlag is passed on to the stabilizer.
 */
package com.application.fotodanz;

import com.application.common.ImageStabilizer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs while ImageStabilizer.stabilize() blocks the processing thread: shows the stabilizer's
 * progress (percent) as the 50 dialog steps after startProgress, and cancels the stabilizer when
 * the user cancels.
 */
final class StabilizeProgressThread extends Thread {

    final int startProgress;
    final AtomicBoolean cancelFlag;
    final ImageStabilizer stabilizer;
    final ProcessingDialog dialog;

    StabilizeProgressThread(CaptureActivity parentActivity, int progressBefore, AtomicBoolean cancel,
            ImageStabilizer imageStabilizer, ProcessingDialog progressDialog) {
        startProgress = progressBefore;
        cancelFlag = cancel;
        stabilizer = imageStabilizer;
        dialog = progressDialog;
        // As a daemon thread, a poller that is still running never keeps the process alive.
        setDaemon(true);
    }

    @Override
    public final void run() {
        // Ends at 100 percent, on cancel, or once the dialog is gone with the processing.
        int percent = 0;
        while (percent < 100 && dialog.isShowing()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the polling without cancelling the stabilizer.
                return;
            }
            if (cancelFlag.get()) {
                stabilizer.cancel();
                return;
            }
            percent = stabilizer.getProgress();
            // Percent is capped at 100 and halved: with startProgress 20, a stabilizer at 60
            // percent shows 20 + 30 = 50, and a finished run shows 70.
            dialog.setProgress(startProgress + Math.min(percent, 100) / 2);
        }
    }
}
