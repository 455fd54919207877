package com.application.fotodanz;

import android.os.FileObserver;

/**
 * =================================================================================================
 * INNER CLASS TO OBSERVE THE MP4 FILE - DETECT AND HANDLE FINISHING OF RECORDING //////////////////
 * =================================================================================================
 */
final class RecordingFileObserver extends FileObserver {

    /**
     * parent
     */
    final StartRecordingTask task;

    RecordingFileObserver(StartRecordingTask parentRunnable, String path) {

        /**
         * 1. reference path of the recorded file
         */
        super(path);

        /**
         * 1. store parent
         */
        task = parentRunnable;
    }

    /**
     * Ensures that only the first close-after-write event is handled.
     */
    private boolean stopped = false;

    @Override
    public void onEvent(int event, String path) {

        // onEvent runs on the observer's own thread. Later events after the first CLOSE_WRITE are
        // ignored.
        if (!stopped) {

            /**
             * 1. wait until the written file has been closed
             */
            if (event == FileObserver.CLOSE_WRITE) {

                stopped = true;

                /**
                 * 2. stop observation
                 */
                stopWatching();
            }
        }
    }
}
