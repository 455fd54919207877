/*
 * Receives the record chronometer's ticks on the UI thread and takes no action on them; the
 * constructor's activity argument is not stored.
 */
package com.application.fotodanz;

import android.widget.Chronometer;

/**
 * Tick listener of the record chronometer. The chronometer shows the time itself and the recorder
 * ends the clip at its limit, so a tick needs nothing more.
 */
final class RecordingTimeListener implements Chronometer.OnChronometerTickListener {

    RecordingTimeListener(CaptureActivity parentActivity) {
    }

    @Override
    public final void onChronometerTick(Chronometer chronometer) {
    }
}
