/*
 * Shows VideoFramesTask's progress as a horizontal, determinate bar from 0 to 100. Pressing back
 * sets the activity's cancelRequested flag, which VideoFramesTask checks between processed frames
 * to stop early.
 */
package com.application.fotodanz;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.MotionEvent;

/**
 * =================================================================================================
 * CLASS FOR SHOWING THE VIDEO PROCESSING PROGRESS ////////////////////////////////////////////////
 * =================================================================================================
 */
final class ProcessingDialog extends ProgressDialog {

    /**
     * activity context container
     */
    final CaptureActivity activity;

    public ProcessingDialog(CaptureActivity parentActivity, Context context, String message) {
        super(context);
        activity = parentActivity;
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setIndeterminate(false);
        // Because the dialog is not cancelable, the default back handling does not dismiss it. It
        // stays open until VideoFramesTask dismisses it in onPostExecute.
        setCancelable(false);
        setMessage(message);
        setMax(100);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The flag is set before the default handling so the worker sees the cancel request even
        // though the dialog stays open.
        activity.cancelRequested.set(true);
        super.onBackPressed();
    }
}
