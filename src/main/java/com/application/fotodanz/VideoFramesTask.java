package com.application.fotodanz;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.application.common.AppPaths;
import com.application.common.FrameBufferReader;
import com.application.common.ImageManager;
import com.crashlytics.android.Crashlytics;

/**
 * =================================================================================================
 * INNER CLASS TO EXTRACT AND STORE VIDEO FRAMES FROM PREVIOUSLY RECORDED VIDEO ////////////////////
 * =================================================================================================
 */
final class VideoFramesTask extends AsyncTask {

    /**
     * activity that created this task
     */
    final CaptureActivity activity;

    /**
     * 1. store data from activity
     */
    VideoFramesTask(CaptureActivity parentActivity) {
        activity = parentActivity;
    }

    /**
     * processing dialog
     */
    ProcessingDialog progressDialog = null;

    /**
     * image renderer object
     */
    FrameBufferReader frameRenderer = null;

    /**
     * show video processing progress dialog
     */
    @Override
    protected final void onPreExecute() {

        super.onPreExecute();

        /**
         * 2. trigger auto focus after a short delay
         */
        Handler handler = new Handler();
        // The Handler binds to the looper of the thread running onPreExecute, normally the UI
        // thread. triggerAutoFocus runs there 300 ms later.
        handler.postDelayed(new DelayedProcessingStartRunnable(this), 300);

        // The dialog is created only when both video dimensions are known; otherwise
        // progressDialog stays null.
        if (activity.videoHeight != 0 && activity.videoWidth != 0) {
            progressDialog = new ProcessingDialog(activity, activity, "Processing video...");
        }
    }

    /**
     * do the actual deal on a worker thread
     */
    @Override
    protected final Object doInBackground(Object... parameters) {

        /**
         * 1. prepare helper objects
         */
        MediaExtractor mediaExtractor = new MediaExtractor();
        MediaCodec mediaCodec = null;
        try {
            /**
             * 2. extract video info
             */
            mediaExtractor.setDataSource(AppPaths.tempDir + "capture.mp4");
            // If no track's MIME type contains "video/", no track is selected and mime and format
            // keep the last track's values.
            String mime = "";
            int numTracks = mediaExtractor.getTrackCount();

            MediaFormat format = null;
            for (int i = 0; i < numTracks; i++) {

                format = mediaExtractor.getTrackFormat(i);
                mime = format.getString(MediaFormat.KEY_MIME);

                if (mime.contains("video/")) {
                    mediaExtractor.selectTrack(i);
                    break;
                }
            }

            /**
             * 3. create surface to render the decoded frames into
             */
            frameRenderer = new FrameBufferReader(activity.videoWidth, activity.videoHeight);
            Surface surface = frameRenderer.getSurface();

            /**
             * 4. setup MediaCodec to decode previously recorded video
             */
            mediaCodec = MediaCodec.createDecoderByType(mime);
            // Passing a surface makes the decoder render output frames to it instead of returning
            // them in byte buffers.
            mediaCodec.configure(format, surface, null, 0);
        } catch (Exception e) {
            // A setup failure releases whatever was created and sets the cancel flag, so
            // onPostExecute returns to the camera.
            Log.e("CaptureActivity", e.toString());
            if (mediaCodec != null) {
                mediaCodec.stop();
                mediaCodec.release();
            }
            mediaExtractor.release();

            /**
             * 7. release frame rendering stuff
             */
            if (frameRenderer != null) {
                frameRenderer.release();
            }

            /**
             * 8. finish and go back camera
             */
            activity.cancelRequested.set(true);

            /**
             * 9. exit from method
             */
            return null;
        }

        /**
         * 5. show progress dialog and disable stop and cancel buttons
         */
        activity.runOnUiThread(new ShowProcessingDialogRunnable(this));

        /**
         * 6. run actual processing
         */
        activity.stopCameraPreview();
        try {
            /**
             * 1. get max number of needed frames: recording limit in ms at 15 fps plus one
             */
            int nFrames = 1 + (activity.recordLimitMs * 15) / 1000;
            /**
             * 2. record the frame count for crash reports before allocating
             */
            Crashlytics.setInt("ImanagerallocFrames", nFrames);
            ImageManager.alloc(nFrames);
            /**
             * 3. init currently recorded frames counter
             */
            activity.recordedFrames = nFrames;

            /**
             * 4.1
             */
            mediaCodec.start();

            /**
             * 4.2 use extractor to get frames and call callback method for each and every frame
             */
            activity.decodeFrames(mediaExtractor, mediaCodec, frameRenderer, progressDialog);
        } catch (Exception e) {
            // On a decode failure, recordingActive is cleared as well as the cancel flag being
            // set.
            Log.e("CaptureActivity", e.toString());

            /**
             * 5.1 release used resources
             */
            mediaCodec.stop();
            mediaCodec.release();
            mediaExtractor.release();

            /**
             * 5.2 release frame rendering stuff
             */
            frameRenderer.release();

            /**
             * 5.3 finish and go back camera
             */
            activity.recordingActive.set(false);
            activity.cancelRequested.set(true);

            /**
             * 6. exit from method
             */
            return null;
        }

        /**
         * 7. release used resources
         */
        mediaCodec.stop();
        mediaCodec.release();
        mediaExtractor.release();

        /**
         * 8. release frame rendering stuff
         */
        frameRenderer.release();

        /**
         * 9. copy frame count to time option
         */
        activity.timeOption = activity.frameCount;

        /**
         * 10. process in a loop none camera thread
         */
        if (!activity.cancelRequested.get() && activity.frameCount > 4) {

            /**
             * 10.1 finish adding frames
             */
            ImageManager.endAddFrames(activity.frameCount);

            /**
             * 10.1 adjust frame count
             */
            activity.frameCount--;
            activity.timeOption--;

            // This flag is true only when cameraFacing is 0, the back camera.
            boolean backCamera = true;
            if (activity.cameraFacing != 0) {

                backCamera = false;
            }

            /**
             * 10.2 init processing
             */
            ImageManager.initProcessor();

            /**
             * 10.3 run frame quality check with progress output
             */
            for (int i = 0, progressOld = 0, progressVal; i < activity.frameCount && !activity
                    .cancelRequested
                    .get(); i++) {

                ImageManager.processFrame(i, backCamera);

                // Scaled to the range 0..4. For example, with frameCount 100, i = 20 gives 1 and i
                // = 99 gives 4.
                progressVal = (i * 5) / activity.frameCount;

                /**
                 * 10.3.1 only advance the progress bar when the value changed
                 */
                if (progressVal - progressOld != 0) {
                    // incrementProgressBy accumulates, so only the change since the last step is
                    // added.
                    progressDialog.incrementProgressBy(progressVal - progressOld);
                }
                progressOld = progressVal;
            }

            /**
             * 11. released processing resources and error info in once
             */
            activity.frameBrightnessOk = ImageManager.releaseProcessor();

            /**
             * 12. release memory to leave clean environment for next activity memory allocation
             */
            if (activity.cancelRequested.get()) {
                // A cancel during processing frees all frames, and recordedFrames drops to 0 to
                // match.
                ImageManager.destroyAll();
                activity.recordedFrames = 0;
            }

        } else {

            /**
             * 10.1 do final cleanup
             */
            activity.recordingActive.set(false);
            activity.cancelRequested.set(true);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {

        super.onPostExecute(o);

        /**
         * 1. hide preview window to prepare show of edit view
         */
        if (activity.cropOverlay != null) {
            activity.cropOverlay.setVisibility(View.INVISIBLE);
        }

        /**
         * 2. hide recording timer display
         */
        if (activity.recordChronometer != null) {
            activity.recordChronometer.setVisibility(View.INVISIBLE);
        }

        /**
         * 3. and finally dismiss dialog
         */
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        /**
         * 4. condition for returning to capture view
         */
        if (activity.cancelRequested.get() && !activity.stopRequested.get()) {
            activity.cancelRequested.set(false);

            /**
             * 5. restart camera if the permission is still granted
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {

                    Crashlytics.log("CAMERA not granted on CaptureActivity, PersistVideoFramesTask, onPostExecute");

                    return;
                }
            }

            if (activity.camera != null) {
                // The camera UI is restarted by a stop followed by a start.
                activity.stopCameraUi();
                activity.startCameraUi();
            }

        } else {
            Crashlytics.log("captured succesfully finished...go to editview");

            /**
             * 6. go forward to edit view
             */
            activity.startEditActivity();
        }

        /**
         * 7. clear recording flag
         */
        activity.recordingActive.set(false);
    }
}
