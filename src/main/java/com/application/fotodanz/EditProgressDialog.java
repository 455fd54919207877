package com.application.fotodanz;

import android.app.ProgressDialog;
import android.view.MotionEvent;

import com.application.common.ImageManager;

/**
 * =================================================================================================
 * INNER CLASS FOR HANDLING BACK KEY AND TOUCHES DURING PROCESSING /////////////////////////////////
 * =================================================================================================
 */
final class EditProgressDialog extends ProgressDialog {

    /**
     * activity context container
     */
    EditActivity activity;

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * callback to stop and leave frames to be processed
     */
    @Override
    public final void onBackPressed() {

        /**
         * 1. pause editing
         */
        activity.pauseEditing(activity);

        /**
         * 2. force native exit
         */
        ImageManager.cancelProcessing();

        /**
         * 3. give native processing time to stop
         */
        try {
            // The fixed 100 ms wait blocks the calling thread, normally the UI thread, while
            // native processing exits.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        /**
         * 4. resume editing
         */
        activity.resumeEditing(activity);

        /**
         * 5. go on since we do NOT save anything in this mode
         */
        super.onBackPressed();
    }

    EditProgressDialog(EditActivity parentActivity) {
        super(parentActivity);
        activity = parentActivity;
    }
}
