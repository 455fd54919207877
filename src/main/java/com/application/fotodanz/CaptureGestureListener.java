package com.application.fotodanz;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * =================================================================================================
 * CLASS FOR LONG PRESS HANDLING ON THE CAPTURE VIEW //////////////////////////////////////////////
 * =================================================================================================
 */
final class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * activity context container
     */
    final CaptureActivity activity;

    /**
     * set up as a constructor
     */
    CaptureGestureListener(CaptureActivity parentActivity) {
        // Every long press on the capture view is forwarded to the activity.
        activity = parentActivity;
    }

    /**
     * perform processing on long press
     */
    @Override
    public final void onLongPress(MotionEvent e) {

        // The event itself is ignored; only the fact that a long press happened matters.
        activity.toggleRecordTime();
    }
}
