package com.application.fotodanz;

import android.view.View;

/**
 * =================================================================================================
 * INNER RUNNABLE TO HIDE THE RECORDING TIMER OVERLAY //////////////////////////////////////////////
 * =================================================================================================
 */
final class HideOverlayRunnable implements Runnable {

    /**
     * parent context
     */
    final DelayedHideOverlayRunnable task;

    /**
     * 1. store context
     */
    HideOverlayRunnable(DelayedHideOverlayRunnable parentTask) {

        task = parentTask;
    }

    /**
     * 2. hide on ui thread
     */
    @Override
    public final void run() {

        /**
         * 3. inner run
         */
        task.task.activity.recordChronometer.setVisibility(View.INVISIBLE);
    }
}
