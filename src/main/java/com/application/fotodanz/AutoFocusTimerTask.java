package com.application.fotodanz;

import java.util.TimerTask;

/**
 * =================================================================================================
 * INNER CLASS TO START AUTO FOCUS FROM A TIMER ///////////////////////////////////////////////////
 * =================================================================================================
 */
final class AutoFocusTimerTask extends TimerTask {

    /**
     * context of activity
     */
    final CaptureActivity activity;

    /**
     * 1. activity constructor
     */
    AutoFocusTimerTask(CaptureActivity parentActivity) {
        activity = parentActivity;
    }

    /**
     * show camera stuff in ui thread
     */
    @Override
    public final void run() {

        /**
         * 1. do first part of auto focus on the timer thread
         */
        activity.registerSensor();

        /**
         * 2. do second part on the ui thread
         */
        activity.runOnUiThread(new AutoFocusRunnable(this));
    }
}
