package com.application.fotodanz;

import android.widget.Toast;

/**
 * =================================================================================================
 * INNER RUNNABLE TO HIDE TOAST FROM ANTI SHAKE POSTPROCESSING /////////////////////////////////////
 * =================================================================================================
 */
final class PostToastCancelRunnable implements Runnable {

    /**
     * reference to toast to hide
     */
    final Toast toast;

    /**
     * task that created this runnable
     */
    final AntiShakeTask task;

    /**
     * 1. store task refs post antishake
     */
    PostToastCancelRunnable(AntiShakeTask parentTask, Toast parentToast) {

        task = parentTask;

        toast = parentToast;
    }

    @Override
    public void run() {

        // Cancels the post-processing warning 2000 ms after it was shown.
        toast.cancel();
    }
}
