/*
 * StartRecordingTask runs this on the UI thread after it starts a file observer on the capture
 * file. It sets the recording flag and starts the MediaRecorder. It then locks exposure and white
 * balance where supported, picks a fixed 15 fps preview range if offered, enables the torch for
 * the back camera when flash is on, and starts the chronometer. Any exception rolls all of this
 * back: the observer stops, the recording state, button, chronometer and autofocus timer are
 * reset, and the camera is relocked with its locks released and continuous video focus restored.
 * Finally a failure toast is shown.
 */
package com.application.fotodanz;

import android.hardware.Camera;
import android.os.FileObserver;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.util.List;

final class StartRecordingRunnable implements Runnable {

    /**
     * outer task
     */
    final StartRecordingTask task;

    /**
     * file observer watching the recording file
     */
    final FileObserver observer;

    /**
     * constructor
     */
    StartRecordingRunnable(StartRecordingTask parentRunnable, FileObserver parentObserver) {

        /**
         * 1. store task
         */
        task = parentRunnable;

        /**
         * 2. keep observer
         */
        observer = parentObserver;
    }

    @Override
    public final void run() {

        /**
         * 1. log position
         */
        Crashlytics.log("CaptAct->StartRecordingTask runUI");

        /**
         * 2. set recording flag first
         */
        task.activity.recording = true;

        /**
         * 3. start recording and handle failure
         */
        try {
            /**
             * 4. reset recorder error flag
             */
            task.activity.recorderError.set(false);

            /**
             * 5. start recorder
             */
            task.activity.mediaRecorder.start();

            /**
             * 6. adjust camera parameters for optimized recording
             */
            Camera.Parameters parameters = task.activity.camera.getParameters();

            /**
             * i. exposure lock
             */
            boolean exposureLockSupported = parameters.isAutoExposureLockSupported();

            /**
             * ii. white balance lock
             */
            boolean whiteBalanceLockSupported = parameters.isAutoWhiteBalanceLockSupported();

            /**
             * iii. set frame range
             */
            List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
            // Camera fps ranges are scaled by 1000, so 15000 means 15 fps. Only an exact [15000,
            // 15000] entry is applied. Otherwise the preview range stays as it was.
            for (int i = 0; i < ranges.size(); i++) {

                int[] minMax = ranges.get(i);
                if (minMax[0] == 15000 && minMax[1] == 15000) {

                    parameters.setPreviewFpsRange(15000, 15000);

                    break;
                }
            }

            /**
             * iii. set frame range standard
             */
            if (ranges.contains(new int[]{15000, 15000})) {

                parameters.setPreviewFpsRange(15000, 15000);
            }

            /**
             * 7. set the locks that are supported
             */
            if (exposureLockSupported) {

                // The exposure and white balance locks keep the image steady during recording. The
                // failure path below releases them again.
                parameters.setAutoExposureLock(true);
            }

            if (whiteBalanceLockSupported) {

                parameters.setAutoWhiteBalanceLock(true);
            }

            /**
             * 8. actively set torch
             */
            if (task.activity.hasFlash && task.activity.hasTorch && task.activity.flashOn &&
                    task.activity
                    .cameraFacing == 0) {

                // This branch is reached only for the back camera (cameraFacing 0) with flash and
                // torch support and flashOn set.
                if (task.activity.flashOn) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
            }

            /**
             * 9. activate new parameters
             */
            task.activity.camera.setParameters(parameters);

            /**
             * 10. get work done on ui thread
             */
            task.activity.recordStartMs = SystemClock.elapsedRealtime();
            // The start time, the chronometer base and captureInProgress are set only after the
            // recorder started and the camera accepted the new parameters.
            task.activity.recordedTimeMs = 0;
            task.activity.captureInProgress.set(true);
            task.activity.recordChronometer.setVisibility(View.VISIBLE);
            task.activity.recordChronometer.setBase(SystemClock.elapsedRealtime());
            task.activity.recordChronometer.start();

        } catch (Exception e) {
            Crashlytics.logException(e);
            // This catch handles an exception from recorder start, getParameters or setParameters.
            // Setting recorderError lets the rest of the activity see that the start failed.
            Crashlytics.setString("recorderException", e.getMessage());

            /**
             * 11. set recorder error flag
             */
            task.activity.recorderError.set(true);

            /**
             * 1.1 stop file observer
             */
            observer.stopWatching();

            /**
             * 1.2 reset all necessary flags and widgets to get out of recording state
             */
            task.activity.recording = false;
            // Resetting the record button lets the user try again.
            task.activity.recordButton.resetState();
            task.activity.recordChronometer.setVisibility(View.INVISIBLE);
            // The timer and its task are both cancelled and nulled so that no scheduled autofocus
            // fires after the failure. The purge call also drops the cancelled tasks from the
            // timer's queue.
            if (task.activity.autoFocusTimer != null) {
                task.activity.autoFocusTimer.cancel();
                task.activity.autoFocusTimer.purge();
                task.activity.autoFocusTimer = null;
            }
            if (task.activity.autoFocusTask != null) {
                task.activity.autoFocusTask.cancel();
                task.activity.autoFocusTask = null;
            }

            /**
             * 1.3 reset camera parameters
             */
            task.activity.camera.lock();
            // The preview is restarted after the camera is locked back from the recorder, and then
            // the camera parameters are reset.
            task.activity.camera.stopPreview();
            task.activity.camera.startPreview();
            Camera.Parameters parameters = task.activity.camera.getParameters();
            boolean exposureLockSupported = parameters.isAutoExposureLockSupported();
            boolean whiteBalanceLockSupported = parameters.isAutoWhiteBalanceLockSupported();
            if (exposureLockSupported) {
                parameters.setAutoExposureLock(false);
            }
            if (whiteBalanceLockSupported) {
                parameters.setAutoWhiteBalanceLock(false);
            }

            // Continuous video focus is restored only for the back camera, and only if it appears
            // in the supported focus modes.
            if (task.activity.cameraFacing == 0) {
                List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
            }
            task.activity.camera.setParameters(parameters);

            Toast toast = Toast.makeText(task.activity.getApplicationContext(), "Media recording " +
                    "failed.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, task.activity.toastY);
            // This overrides the LENGTH_SHORT passed to makeText, so the toast shows for the long
            // duration.
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
