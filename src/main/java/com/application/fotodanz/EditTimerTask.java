package com.application.fotodanz;

import java.util.TimerTask;

/**
 * =================================================================================================
 * INNER CLASS FOR REFRESHING THE EDIT VIEW FROM A TIMER ///////////////////////////////////////////
 * =================================================================================================
 */
final class EditTimerTask extends TimerTask {

    /**
     * context of activity
     */
    final EditActivity activity;

    /**
     * 1. activity constructor
     */
    EditTimerTask(EditActivity parentActivity) {
        activity = parentActivity;
    }

    /**
     * post the refresh to the activity handler
     */
    @Override
    public final void run() {

        // TimerTask runs on a background thread, so the view refresh is posted to the activity's
        // handler.
        activity.handler.post(new EditTimerRunnable(this));
    }
}
