/*
 * VideoFramesTask.doInBackground posts this runnable to the UI thread once the decoder has been
 * configured. It shows that task's progress dialog unless the capture activity is already
 * finishing.
 */
package com.application.fotodanz;

/**
 * =================================================================================================
 * INNER CLASS TO POST SHOW PROGRESS DIALOG //////////////////////////////////////////////////////
 * =================================================================================================
 */
final class ShowProcessingDialogRunnable implements Runnable {

    /**
     * task that created this runnable
     */
    final VideoFramesTask task;

    /**
     * 1. constructor
     */
    ShowProcessingDialogRunnable(VideoFramesTask parentTask) {
        task = parentTask;
    }

    @Override
    public final void run() {

        // Skips showing the dialog when the activity is finishing, since the window it would
        // attach to is going away.
        if (!task.activity.isFinishing()) {
            task.progressDialog.show();
        }
    }
}
