/*
 * Makes the record chronometer INVISIBLE rather than GONE, so it keeps its layout space and the
 * controls around it do not shift.
 */
package com.application.fotodanz;

import android.view.View;

/**
 * Hides the record chronometer after a recording that reached its time limit.
 */
final class HideChronometerRunnable implements Runnable {

    final CaptureActivity activity;

    HideChronometerRunnable(CaptureActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public final void run() {
        activity.recordChronometer.setVisibility(View.INVISIBLE);
    }
}
