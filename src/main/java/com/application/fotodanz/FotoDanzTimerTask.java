package com.application.fotodanz;

import java.util.TimerTask;

/**
 * =================================================================================================
 * INNER CLASS TO PROCESS EVENTS ASYNCHRONE ////////////////////////////////////////////////////////
 * =================================================================================================
 */
final class FotoDanzTimerTask extends TimerTask {

    /**
     * context of activity
     */
    final FotoDanzActivity activity;

    /**
     * 1. activity constructor
     */
    FotoDanzTimerTask(FotoDanzActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public final void run() {

        /**
         * 2. set private timer reached mark
         */
        activity.timerFinished.set(true);

        /**
         * 3. post UI refreshing runnable
         */
        activity.handler.post(new DeferredRefresh(this));
    }
}
