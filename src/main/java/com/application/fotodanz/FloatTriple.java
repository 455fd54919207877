package com.application.fotodanz;

/**
 * Holds three float offsets plus a back reference to the capture activity. Only the activity
 * reference is final.
 */
final class FloatTriple {

    /**
     * activity data
     */
    final CaptureActivity activity;

    /**
     * internal data
     */
    float offsetX, offsetY, offsetZ;

    /**
     * constructor for setting [0,0,0]
     */
    FloatTriple(CaptureActivity parentActivity) {

        /**
         * i. store activity
         */
        activity = parentActivity;

        /**
         * ii. null out
         */
        offsetX = 0.0f;
        // The offsets start at [0, 0, 0].
        offsetY = 0.0f;
        offsetZ = 0.0f;
    }

    /**
     * constructor for setting [offX, offY, offZ]
     */
    FloatTriple(CaptureActivity parentActivity, float offX, float offY, float offZ) {

        /**
         * i. store activity
         */
        activity = parentActivity;

        /**
         * ii. store offsets
         */
        offsetX = offX;
        offsetY = offY;
        offsetZ = offZ;
    }
}
