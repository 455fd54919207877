/*
 * Runs on the UI thread after AutoFocusTimerTask posts it with runOnUiThread. It starts one camera
 * autofocus with the activity's autofocus callback and then marks the autofocus as pending. Any
 * exception is logged to Crashlytics, passed to CaptureActivity.logToCrashlytics and printed, and
 * is never rethrown.
 */
package com.application.fotodanz;

import com.crashlytics.android.Crashlytics;

/**
 * =================================================================================================
 * INNER CLASS FOR POSTING AUTO FOCUS FINAL ////////////////////////////////////////////////////////
 * =================================================================================================
 */
final class AutoFocusRunnable implements Runnable {

    /**
     * task container
     */
    final AutoFocusTimerTask task;

    AutoFocusRunnable(AutoFocusTimerTask parentTask) {

        task = parentTask;
    }

    @Override
    public final void run() {

        try {
            Crashlytics.log("CaptAct->StartAutoFocusTask run");
            // autoFocusPending is set only when autoFocus returned without throwing.
            task.activity.camera.autoFocus(task.activity.autoFocusCallback);
            // The pending flag stays unchanged on failure, so a failed attempt is never reported
            // as pending.
            task.activity.autoFocusPending = true;
        } catch (Exception e) {
            Crashlytics.log("CaptAct->StartAutoFocusTask run exception " + e.getMessage());
            CaptureActivity.logToCrashlytics(e);
            e.printStackTrace();
        }
    }
}
