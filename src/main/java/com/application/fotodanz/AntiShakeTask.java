/*
 * Runs the anti-shake motion check on an AsyncTask worker thread and reports the outcome with
 * toasts on the UI thread. Before the work starts, onPreExecute reads the activity's motionOk,
 * lightOk and frameReady flags and warns if any of them failed. doInBackground calls detectMotion,
 * which publishes a phase, pauses briefly and then sets motionFound from
 * ImageManager.estimateMotionFrames, unless the activity's skipMotionCheck is set. After that,
 * onPostExecute dismisses the activity's progress dialog. If the check ran and motionFound is
 * false, it also shows a warning and clears motionRegion.
 */
package com.application.fotodanz;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.application.common.ImageManager;
import com.application.common.MotionRegion;

/**
 * =================================================================================================
 * INNER CLASS TO HANDLE CAMERA ANTISHAKE //////////////////////////////////////////////////////////
 * =================================================================================================
 */
final class AntiShakeTask extends AsyncTask {

    /**
     * reference to waiting activity
     */
    final EditActivity activity;

    /**
     * detected motion region, cleared when anti-shake is not applied
     */
    MotionRegion motionRegion = null;

    /**
     * result of the motion estimation
     */
    boolean motionFound = false;

    AntiShakeTask(EditActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    protected final Object doInBackground(Object[] parameters) {

        /**
         * 1. run actual call to native module
         */
        Bitmap result = detectMotion();

        /**
         * 2. and quit
         */
        return result;
    }

    @Override
    protected void onProgressUpdate(Object[] progress) {
        // Progress updates are ignored, so the publishProgress(0) call in detectMotion has no
        // visible effect.
        ;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        String warnMsg = null;
        // Motion or frame failure takes precedence over low light. For example, motionOk false
        // together with lightOk false shows the motion message.
        if (activity.motionOk == false || activity.frameReady == false) {

            warnMsg = "Too much motion detected." + "\nAnti-shake is NOT applied.";
        } else if (activity.lightOk == false) {

            warnMsg = "Light level too low.\nAnti-shake is NOT applied.";
        }

        /**
         * 1. show message if any check failed
         */
        if (activity.motionOk == false || activity.lightOk == false || activity.frameReady ==
                false) {

            // This condition matches the if/else chain above, so warnMsg is non-null whenever the
            // toast is built.
            Toast toast = Toast.makeText(activity.getApplicationContext(), warnMsg, Toast
                    .LENGTH_LONG);
            try {
                // The cast assumes the toast view is a LinearLayout whose first child is a
                // TextView. On a ClassCastException only a warning is logged and the toast still
                // shows, with its default text alignment.
                View view = toast.getView();

                /**
                 * 2. center message in 2 line
                 */
                TextView text = (TextView) ((LinearLayout) view).getChildAt(0);
                text.setGravity(Gravity.CENTER_HORIZONTAL);
            } catch (ClassCastException e) {
                Log.w("EditActivity", e.getMessage());
            }

            // Pins the toast to the top of the screen, shifted down by the activity's toastY.
            toast.setGravity(Gravity.TOP, 0, activity.toastY);
            toast.show();
            Handler handler = new Handler();
            // The Handler is bound to the thread running onPreExecute, so the cancel runs there
            // after 2000 ms and cuts the long toast short.
            handler.postDelayed(new PreToastCancelRunnable(this, toast), 2000);
        }
    }

    @Override
    protected void onPostExecute(Object result) {

        /**
         * 1. hide progress bar
         */
        if (activity.progressDialog != null) {
            // The dialog is dismissed whether or not motion was found.
            activity.progressDialog.dismiss();
        }

        /**
         * 2. log result finally
         */
        if (activity.skipMotionCheck == false && motionFound == false) {

            /**
             * 3. set message
             */
            String msg = "Too much motion detected." + "\nAnti-shake is NOT applied.";

            Toast toast = Toast.makeText(activity.getApplicationContext(), msg, Toast
                    .LENGTH_LONG);
            try {
                View view = toast.getView();

                /**
                 * 2. center message in 2 line
                 */
                TextView text = (TextView) ((LinearLayout) view).getChildAt(0);
                text.setGravity(Gravity.CENTER_HORIZONTAL);
            } catch (ClassCastException e) {
                Log.w("EditActivity", e.getMessage());
            }

            toast.setGravity(Gravity.TOP, 0, activity.toastY);
            toast.show();
            Handler handler = new Handler();
            // Cancels the warning after 2000 ms, the same way as in onPreExecute.
            handler.postDelayed(new PostToastCancelRunnable(this, toast), 2000);

            // The region is cleared only together with the warning, when the check ran and failed.
            motionRegion = null;
        }
    }

    /**
     * 1. run the motion estimation
     */
    private Bitmap detectMotion() {

        /**
         * 1. indicate motion check phase
         */
        publishProgress(0);
        try {
            // Pauses 100 ms after publishing phase 0. An interruption only prints the stack trace
            // and the check still runs.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        /**
         * 2. estimate global translation on frames pairwise
         */
        if (activity.skipMotionCheck == false) {
            motionFound = ImageManager.estimateMotionFrames();
        } else {
            // Skipping the check counts as success, so onPostExecute shows no warning.
            motionFound = true;
        }

        // Always returns null, and onPostExecute does not read the result.
        return null;
    }
}
