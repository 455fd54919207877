package com.application.fotodanz;

/**
 * =================================================================================================
 * INNER CLASS FOR REFRESHING THE EDIT VIEW ////////////////////////////////////////////////////////
 * =================================================================================================
 */
final class EditTimerRunnable implements Runnable {

    /**
     * container for parent task
     */
    final EditTimerTask task;

    /**
     * constructor
     */
    EditTimerRunnable(EditTimerTask parentTask) {
        task = parentTask;
    }

    /**
     * refresh edit view on the handler thread
     */
    @Override
    public final void run() {
        // Runs on the looper of the activity's handler.
        task.activity.refreshEditView(task.activity);
    }
}
