/*
 * Runs a capture screen that previews the camera, records a short clip, turns the clip into
 * stabilized still frames and opens EditActivity with them. onStart builds the controls, and
 * onResume starts the camera through posted runnables. Once setupCamcorderProfile has found a
 * preview size, onGlobalLayout sizes the preview and registers the surface callbacks that enable
 * recording. Turning the record switch on schedules an autofocus timer task; startVideoRecording
 * prepares the MediaRecorder, averages rotation-vector samples into a device orientation for
 * ImageManager and schedules the start task, and onInfo ends the clip at recordLimitMs.
 * decodeFrames reads the clip back through MediaCodec, keeps non-black frames, stabilizes them and
 * copies them into ImageManager, and startEditActivity passes the counts and flags on. The
 * AtomicBoolean flags are shared with timer and processing threads, which poll the cancel and stop
 * flags to abandon work.
 */
package com.application.fotodanz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.application.callback.ButtonListener;
import com.application.callback.ErrorListener;
import com.application.callback.PageListener;
import com.application.callback.SwitchButtonListener;
import com.application.common.AccountHelper;
import com.application.common.AppPaths;
import com.application.common.CropOverlayView;
import com.application.common.DisplayUtils;
import com.application.common.FrameBufferReader;
import com.application.common.HelpOverlay;
import com.application.common.ImageManager;
import com.application.common.ImageStabilizer;
import com.application.common.LogWriter;
import com.application.widgets.GestureListenerView;
import com.application.widgets.PushButton;
import com.application.widgets.SwitchButton;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class CaptureActivity extends Activity implements SensorEventListener, MediaRecorder.OnErrorListener, 
		MediaRecorder.OnInfoListener, SurfaceHolder.Callback, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener, 
		ButtonListener, SwitchButtonListener, PageListener, ErrorListener {

	// Variables used in UI
	SurfaceHolder surfaceHolder;

	SurfaceView liveView;
	CropOverlayView cropOverlay;
	private PushButton albumButton;
	private SwitchButton helpButton;
	private ImageButton timingButton;
	SwitchButton recordButton;
	private SwitchButton moreButton;

	private PushButton latestImageButton;
	private PushButton ourImageButton;
	private PushButton flashButton;
	private PushButton switchCameraButton;
	private ImageView cameraStateIcon;
	private ImageView flashStateIcon;	
	Chronometer recordChronometer;
	Handler uiHandler;
	/**
	 * Vertical offset for every toast on this screen; onGlobalLayout sets it to the middle area's
	 * top, plus the preview's top margin when the overlay follows the preview, plus 20 dp.
	 */
	int toastY;
	/**
	 * resetRecording returns it to progress 0 and indeterminate mode when it exists.
	 */
	ProgressDialog progressDialog;
	private Context appContext;
	private CaptureGestureListener gestureHandler;
	GestureListenerView gestureView;

	private HelpOverlay helpOverlay;

	// variables used in camera processing.
	Camera camera;
	boolean previewRunning = false;
	boolean hasFlash;
	boolean hasTorch;
	boolean flashOn;
	/**
	 * Camera id, 0 or 1, flipped by the switch-camera button and reset to 0 in onStart; it selects
	 * the CamcorderProfile, the orientation hint (90 for 0, 270 otherwise) and whether the flash
	 * button may be enabled.
	 */
	int cameraFacing;
	/**
	 * True when more than one camera is reported; it gates the switch-camera button in
	 * enableControls and setControlsEnabled.
	 */
	private boolean hasFrontCamera;
	/**
	 * Guards onGlobalLayout so that preview sizing runs once per pass; onStart and
	 * setupCamcorderProfile clear it to force a new sizing.
	 */
	boolean layoutDone;
	/**
	 * Preview size in portrait order: setupCamcorderProfile stores the smaller side of the
	 * matching preview size as the width, or leaves both at 0 when no preview size matches the
	 * profile.
	 */
	int frameWidth;
	int frameHeight;
	/**
	 * Upper bound on decoded frames: decodeFrames stops once frameCount exceeds recordedFrames
	 * minus one; onStart resets it to 0.
	 */
	int recordedFrames;
	/**
	 * resetRecording marks capture idle and the camera ready; onToggleOn clears cameraReady when a
	 * recording attempt begins.
	 */
	AtomicBoolean captureInProgress;
	AtomicBoolean cameraReady;
	private boolean cameraAvailable;
	int timeOption = 0;
	/**
	 * All three help flags take the ShowHelp extra in onCreate, and each is cleared after its own
	 * help is shown or passed on, so each help appears once.
	 */
	private boolean showHelpOnStart = false;
	boolean showHelpNext = false;
	private boolean showHelpAlbum = false;
	private AccountHelper latestImageHelper;

	// Video processing support.
	MediaRecorder mediaRecorder = null;
	boolean recording = false;
	Timer autoFocusTimer;
	Timer recordTimer;
	Timer startRecordingTimer;
	int videoWidth = 0;
	int videoHeight = 0;
	StartRecordingTask startRecordingTask;
	StopRecordingTask stopRecordingTask;
	CancelRecordingTimerTask cancelRecordingTask;
	AutoFocusTimerTask autoFocusTask;
	private int cpuCount = 1;
	CamcorderProfile camcorderProfile = null;
	/**
	 * Clip length in ms, 3000 or 5000. It is the recorder's max duration and the cap on decoded
	 * time, and divided by frameCount it gives the frame delay handed to the editor.
	 */
	int recordLimitMs;
	boolean autoFocusPending = false;
	/**
	 * Raised for a whole recording attempt by startVideoRecording, and dropped there when the
	 * recorder fails to prepare; onToggleOn ignores the record switch while it is set, and
	 * onBackPressed uses it to cancel instead of leaving.
	 */
	AtomicBoolean recordingActive;
	/**
	 * Raw list of FloatTriple rotation-vector readings; onSensorChanged appends under sensorLock,
	 * registerSensor clears it, and startVideoRecording averages it after unregistering the
	 * sensor.
	 */
	ArrayList sensorSamples;
	SensorManager sensorManager = null;
	Sensor rotationSensor = null;
	/**
	 * Set only after registerListener succeeds; onSensorChanged drops events while it is false.
	 */
	boolean sensorRegistered = false;
	private FloatTriple sensorTask = null;
	private Object sensorLock;
	private Timer hideTimer;
	/**
	 * decodeFrames passes max(averageTilt - 90, 0) to drawImage, so any value up to 90 gives no
	 * tilt and 100 gives 10.
	 */
	float averageTilt = 0.0f;
	/**
	 * Set to 2 in onStart, 3 in onResume, 5 in onPause, 6 in onStop, 7 in onDestroy and 0 by
	 * resetRecording.
	 */
	int state;
	/**
	 * These flags and antishakeRequired travel to EditActivity as extras; decodeFrames sets
	 * antishakeApplied from the stabilizer's result.
	 */
	boolean frameBrightnessOk = true;
	boolean antishakeApplied = true;
	boolean antishakeRequired = true;
	/**
	 * Sized by setupCamcorderProfile to width*height*3/2 bytes, the size of one 12-bit-per-pixel
	 * YUV 4:2:0 preview frame; 720x1280 gives 1,382,400 bytes. cancelTimers drops it.
	 */
	byte[] frameBuffer;
	/**
	 * Cross-thread flags: onBackPressed sets both. cancelRequested ends the decode and copy loops
	 * and is handed to the stabilize progress thread and the editor. onResume and onToggleOn clear
	 * them.
	 */
	AtomicBoolean stopRequested;
	AtomicBoolean cancelRequested;
	/**
	 * Set by onError so that onInfo skips mr.stop() on a recorder that has already failed.
	 */
	AtomicBoolean recorderError;
	/**
	 * Frames accepted by decodeFrames, and the count handed to EditActivity; it is reset by
	 * resetRecording, by onStart and on return from the editor.
	 */
	int frameCount;
	/* Auto Focus callback */
	Camera.AutoFocusCallback autoFocusCallback = new FocusCompleteCallback(
			this);
	/**
	 * decodeFrames takes the smaller of this and recordLimitMs as the clip length.
	 */
	int recordedTimeMs;
	long recordStartMs;

	/* Launches the editor with the captured frames */
	final void startEditActivity() {
		// Nothing is launched when no frame was decoded, which also keeps the division from being
		// by zero. The delay spreads the limit over the frames: 3000 ms and 30 frames give 100 ms
		// each. Request code 1 makes onActivityResult reset frameCount, and showHelpNext is
		// cleared so the editor's help opens only on the first launch.
		if (frameCount != 0) {
			int frameDelay = recordLimitMs / frameCount;
			Intent intent = new Intent();
			intent.setClass(this, EditActivity.class);
			intent.putExtra("FrameCount", frameCount);
			intent.putExtra("FrameWidth", frameWidth);
			intent.putExtra("FrameHeight", frameHeight);
			intent.putExtra("FrameDelay", frameDelay);
			intent.putExtra("ShowHelp", showHelpNext);
			intent.putExtra("AntishakeRequired", antishakeRequired);
			intent.putExtra("FrameBrightnessOK", frameBrightnessOk);
			intent.putExtra("AntishakeApplied", antishakeApplied);
			intent.putExtra("Canceled", cancelRequested.get());
			startActivityForResult(intent, 1);
			showHelpNext = false;
		}
	}

	/* Prepares the recorder, works out the device orientation and schedules the recording task */
	final void startVideoRecording() {
		// recordingActive is raised before preparing so that the record switch and the back key
		// treat the attempt as running; when prepareRecorder fails, the flag drops and every task
		// and timer is cancelled and nulled.
		Crashlytics.log("Start Video Recording...");
		recordingActive.set(true);
		if (!prepareRecorder()) {
			recordingActive.set(false);
			cancelTimers();
		} else {
			Crashlytics.log("Media Recorder Prepared...");
			if (AppPaths.loggingEnabled) {
				LogWriter.write(AppPaths.logDir + "logfile.txt",
						"CaptureActivity: MediaRecorderPrepared");
			}
			// The sensor is stopped before the samples are read; once sensorRegistered is false,
			// onSensorChanged returns early and adds nothing to the list being averaged.
			unregisterSensor();
			try {
				float avgX = 0.0f;
				float avgY = 0.0f;
				float avgZ = 0.0f;
				// With fewer than two samples the averages stay 0; a zero rotation vector gives
				// the identity matrix, a roll of 0 and device orientation 0.
				if (sensorSamples != null && sensorSamples.size() > 1) {
					float sumY = 0.0f;
					float sumZ = 0.0f;
					for (int i = 0; i < sensorSamples.size(); i++) {
						avgX += ((FloatTriple) sensorSamples.get(i)).offsetX;
						sumY += ((FloatTriple) sensorSamples.get(i)).offsetY;
						sumZ += ((FloatTriple) sensorSamples.get(i)).offsetZ;
					}
					avgX /= sensorSamples.size();
					avgY = sumY / sensorSamples.size();
					avgZ = sumZ / sensorSamples.size();
				}
				float[] rotationMatrix = new float[9];
				float[] rotationVector = new float[3];
				float[] orientation = new float[3];
				rotationVector[0] = avgX;
				rotationVector[1] = avgY;
				rotationVector[2] = avgZ;
				// getRotationMatrixFromVector is tried first. If it throws an Error, the catch
				// fills the same 3x3 matrix by hand from the unit quaternion, rebuilding the
				// scalar part q0 from 1 - q1² - q2² - q3² and using 0 when rounding makes that
				// negative.
				try {
					SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
				} catch (Error e) {
					/* Build the rotation matrix from the rotation vector by hand */
					float q1 = rotationVector[0];
					float q2 = rotationVector[1];
					float q3 = rotationVector[2];
					float q0Squared = 1.0f - q1 * q1 - q2 * q2 - q3 * q3;
					float q0;
					if (q0Squared > 0.0f) {
						q0 = (float) Math.sqrt(q0Squared);
					} else {
						q0 = 0.0f;
					}
					float sqQ1 = 2.0f * q1 * q1;
					float sqQ2 = 2.0f * q2 * q2;
					float sqQ3 = 2.0f * q3 * q3;
					float q1q2 = 2.0f * q1 * q2;
					float q3q0 = 2.0f * q3 * q0;
					float q1q3 = 2.0f * q1 * q3;
					float q2q0 = 2.0f * q2 * q0;
					float q2q3 = q2 * 2.0f * q3;
					float q1q0 = q0 * (q1 * 2.0f);
					rotationMatrix[0] = 1.0f - sqQ2 - sqQ3;
					rotationMatrix[1] = q1q2 - q3q0;
					rotationMatrix[2] = q1q3 + q2q0;
					rotationMatrix[3] = q1q2 + q3q0;
					rotationMatrix[4] = 1.0f - sqQ1 - sqQ3;
					rotationMatrix[5] = q2q3 - q1q0;
					rotationMatrix[6] = q1q3 - q2q0;
					rotationMatrix[7] = q1q0 + q2q3;
					rotationMatrix[8] = 1.0f - sqQ1 - sqQ2;
				}
				SensorManager.getOrientation(rotationMatrix, orientation);
				// Roll is orientation[2] in degrees. From -135 up to (not including) -60 maps to
				// 1, from -60 to 60 maps to 0, and from 60 to 135 maps to 2; anything beyond ±135
				// keeps the default 0. For example, a roll of -90 gives 1 and a roll of 150 gives
				// 0.
				int roll = (int) Math.toDegrees(orientation[2]);
				int deviceOrientation = 0;
				if (roll >= -135 && roll < -60) {
					deviceOrientation = 1;
				} else if (roll >= -60 && roll < 60) {
					deviceOrientation = 0;
				} else if (roll >= 60 && roll < 135) {
					deviceOrientation = 2;
				}
				Log.i("Capture", "Orientation: " + String.valueOf(deviceOrientation));
				Crashlytics.log("CaptAct->StartVideoRecording IManager init");
				Crashlytics.setInt("ImanagerInitOrient", deviceOrientation);
				ImageManager.init(deviceOrientation);
				Crashlytics.log("Skedule the recording task...");
				// The timer and task are created only when no timer exists; otherwise the existing
				// startRecordingTask is reused. A TimerTask can be scheduled only once, and scheduling a
				// used or cancelled one throws IllegalStateException, which the catch below
				// absorbs.
				if (startRecordingTimer == null) {
					startRecordingTimer = new Timer();
					startRecordingTask = new StartRecordingTask(this);
				}
				// A delay of 0 runs the task at once on the timer's own thread, not on the UI
				// thread.
				startRecordingTimer.schedule(startRecordingTask, 0L);
			} catch (IllegalStateException e) {
			}
		}
	}

	/* Decodes the recorded video, stabilizes the frames and hands them to the image manager */
	final void decodeFrames(MediaExtractor extractor, MediaCodec decoder,
			FrameBufferReader outputSurface, ProcessingDialog progress) {
		// Feeds the extractor's samples into the decoder and drains its output in one loop,
		// polling each side with a 10 ms timeout so that neither blocks the other. The loop ends
		// at end of stream, once frameCount passes recordedFrames - 1, or when cancelRequested is
		// set. Rendered buffers go to outputSurface, and the kept frames are read back from it as
		// ARGB pixels.
		ByteBuffer[] inputBuffers = decoder.getInputBuffers();
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		// A frame is kept only when its presentation time is at least 40 ms after the last kept
		// one; starting from -66 µs, the first frame kept is the first whose time reaches 39,934
		// µs.
		long lastFrameTimeUs = -66L;
		float cropLeft = 0.0f;
		float cropTop = 0.0f;
		float scaleX = 1.0f;
		float scaleY = 1.0f;
		boolean outputDone = false;
		boolean inputDone = false;
		long progressDone = 0L;
		// Decode progress is scaled against 80% of the clip: with a 3000 ms limit and 2800 ms
		// recorded, recordTimeUs is 2,800,000 and progressSpanUs is 2,240,000.
		int recordTimeUs = Math.min(recordLimitMs, recordedTimeMs) * 1000;
		long progressSpanUs = recordTimeUs * 80 / 100;
		float tilt = Math.max(averageTilt - 90.0f, 0.0f);
		ImageStabilizer stabilizer = new ImageStabilizer();
		stabilizer.init();
		String decoderLog = "Decoder indexez are: ";
		while (!outputDone && !cancelRequested.get()) {
			if (!inputDone) {
				int inputIndex = decoder.dequeueInputBuffer(10000L);
				if (inputIndex >= 0) {
					int sampleSize = extractor.readSampleData(inputBuffers[inputIndex], 0);
					// A negative sample size means the extractor has no more data. An empty buffer
					// flagged END_OF_STREAM tells the decoder to flush, and no more input is read.
					if (sampleSize < 0) {
						Log.d("CaptureActivity", "InputBuffer BUFFER_FLAG_END_OF_STREAM");
						decoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						inputDone = true;
					} else {
						decoder.queueInputBuffer(inputIndex, 0, sampleSize, extractor.getSampleTime(), 0);
						extractor.advance();
					}
				}
			}
			if (!outputDone) {
				int outputIndex = decoder.dequeueOutputBuffer(info, 10000L);
				decoderLog = decoderLog + " " + String.valueOf(outputIndex) + " info:" + String.valueOf(info.flags) + ", ";
				// Negative indexes are status codes rather than buffers; only the default branch
				// holds a buffer that must be released.
				switch (outputIndex) {
				case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
					Log.d("CaptureActivity", "decoder output buffers changed");
					break;
				case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
					MediaFormat outputFormat = decoder.getOutputFormat();
					int outputWidth = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
					int outputHeight = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
					// Crop offsets become fractions of the decoded size, and scale maps the
					// decoded size to the recorder's frame size; a 1280x720 profile with decoder
					// output 1280x736 gives scaleY 720/736 ≈ 0.978. Zero sizes keep the defaults
					// 0, 0, 1 and 1.
					if (outputWidth != 0 && outputHeight != 0) {
						cropLeft = (float) outputFormat.getInteger("crop-left") / outputWidth;
						cropTop = (float) outputFormat.getInteger("crop-top") / outputHeight;
						scaleX = (float) videoWidth / outputWidth;
						scaleY = (float) videoHeight / outputHeight;
					}
					Log.d("CaptureActivity", "decoder output format changed: " + outputFormat);
					break;
				case MediaCodec.INFO_TRY_AGAIN_LATER:
					Log.d("CaptureActivity", "no output from decoder available");
					break;
				default:
					Log.d("CaptureActivity",
							"decoder given buffer " + outputIndex + " (size=" + info.size + ")");
					// The loop finishes on the end-of-stream flag or on the frame cap; the buffer
					// is still released, but with render false so nothing more is drawn to the
					// surface.
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || frameCount > recordedFrames - 1) {
						Log.d("CaptureActivity", "output EOS");
						outputDone = true;
						Crashlytics.setLong("stopedAtPresTime", info.presentationTimeUs);
						Crashlytics.setInt("timeRecordingUs", recordTimeUs);
						Crashlytics.setInt("m_iFrameCount", frameCount);
						Crashlytics.log("frame processing stopped at time"
								+ String.valueOf(info.presentationTimeUs));
						Crashlytics.log("recording time was " + String.valueOf(recordTimeUs));
						Crashlytics.log("num frames added: " + String.valueOf(frameCount));
						Crashlytics.log("outindex from dequeueOutputBuffer was: " + outputIndex);
					}
					decoder.releaseOutputBuffer(outputIndex, !outputDone);
					// The 40 ms gap caps kept frames at 25 per second, so at the recorder's 15 fps
					// nearly every frame passes. awaitNewImage is called only after a buffer
					// released with render true.
					if (!outputDone && info.presentationTimeUs - lastFrameTimeUs >= 40000L) {
						lastFrameTimeUs = info.presentationTimeUs;
						outputSurface.awaitNewImage();
						outputSurface.drawImage(cropLeft, cropTop, scaleX, scaleY, tilt);
						int[] pixels = outputSurface.getPixels();
						/* Sample corner, inner and centre pixels to skip frames that are fully black */
						long pixelSum = 0L + pixels[0] + pixels[videoWidth - 1] + pixels[(videoHeight - 1) * videoWidth - 1]
								+ pixels[videoHeight * videoWidth - 1];
						int quarterX = videoWidth / 4;
						int quarterY = videoHeight / 4;
						pixelSum = pixelSum + pixels[videoWidth * quarterY + quarterX] + pixels[videoWidth * quarterY + videoWidth - quarterX]
								+ pixels[(videoHeight - quarterY) * videoWidth + quarterX]
								+ pixels[(videoHeight - quarterY) * videoWidth + videoWidth - quarterX];
						int centerX = videoWidth / 2;
						int centerY = videoHeight / 2;
						pixelSum = pixelSum + pixels[(centerY - 1) * videoWidth + centerX - 1] + pixels[(centerY - 1) * videoWidth + centerX]
								+ pixels[videoWidth * centerY + centerX - 1] + pixels[centerX + centerY * videoWidth];
						if (pixelSum / 12L != Color.BLACK) {
							// The pixels pass through a temporary Bitmap that is recycled straight
							// after addBitmap; frameCount counts only the frames handed over.
							Bitmap frame = Bitmap.createBitmap(videoWidth, videoHeight,
									Bitmap.Config.ARGB_8888);
							frame.setPixels(pixels, 0, videoWidth, 0, 0, videoWidth, videoHeight);
							stabilizer.addBitmap(frame);
							frame.recycle();
							frameCount++;
						}
						// Decoding adds about 30 progress units by the end of progressSpanUs, in
						// steps equal to the change since the last value: at 1,120,000 µs with a
						// 2,240,000 µs span, the total reaches 15.
						long newProgress = 30L * info.presentationTimeUs / progressSpanUs;
						int progressStep = (int) (newProgress - progressDone);
						if (progressStep != 0) {
							progress.incrementProgressBy(progressStep);
						}
						progressDone = newProgress;
					}
					break;
				}
			}
			if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				Log.d("CaptureActivity", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
				break;
			}
		}
		// With fewer than two frames the run is marked cancelled, which skips the stabilize and
		// copy stage below.
		if (frameCount < 2) {
			Crashlytics.log("num frames decoded: " + String.valueOf(frameCount));
			Crashlytics.log(decoderLog);
			// This runs on the processing thread: a toast can only be made on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(getApplicationContext(), "Media decoding failed.", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 0, toastY);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.show();
				}
			});
			cancelRequested.set(true);
		}
		// Stabilization blocks this thread while a separate thread, given the current progress and
		// the cancel flag, advances the dialog; the start and done runnables run on the UI thread
		// on either side of it.
		if (!cancelRequested.get()) {
			int currentProgress = progress.getProgress();
			AtomicBoolean cancelFlag = cancelRequested;
			runOnUiThread(new StabilizeStartRunnable(this, progress));
			new StabilizeProgressThread(this, currentProgress, cancelFlag, stabilizer, progress).start();
			int stabilizeResult = stabilizer.stabilize();
			runOnUiThread(new StabilizeDoneRunnable(this, progress));
			// One pixel array is reused for every stabilized frame; getPixels fills its first
			// width*height entries.
			int[] pixels = new int[videoWidth * 4 * videoHeight];
			long copyProgress = 0L;
			// Copying adds 15 progress units over all frames: with 30 frames, i = 0 gives 0 and i
			// = 1 gives 1, so one unit for every two frames. The loop stops early when cancelled.
			for (int i = 0; i < frameCount && !cancelRequested.get(); i++) {
				Bitmap frame = stabilizer.getStabilizedBitmap(i);
				frame.getPixels(pixels, 0, videoWidth, 0, 0, videoWidth, videoHeight);
				ImageManager.addImageRgba(i, pixels, videoWidth, videoHeight);
				frame.recycle();
				long newProgress = (i + 1) * 15 / frameCount;
				int progressStep = (int) (newProgress - copyProgress);
				if (progressStep != 0) {
					progress.incrementProgressBy(progressStep);
				}
				copyProgress = newProgress;
			}
			// A stabilizer result of 0 records that no anti-shake was applied, and any other value
			// records that it was; the stabilizer is released on both paths, including after a
			// cancel.
			if (stabilizeResult == 0) {
				antishakeApplied = false;
			} else {
				antishakeApplied = true;
			}
			stabilizer.release();
		} else {
			stabilizer.release();
		}
	}

	/* Appends the exception and its stack trace to the crash file */
	static void writeCrashFile(Exception exception) {
		// The report is the exception text, one line per stack frame, and a blank line. It is
		// appended to crash.txt in AppPaths.crashDir, the stream is closed in finally, and any
		// failure while building or writing is only printed.
		int i = 0;
		try {
			File file = new File(AppPaths.crashDir, "crash.txt");
			String report = String.format("%s\n", exception.toString());
			StackTraceElement[] stackTrace = exception.getStackTrace();
			for (; i < stackTrace.length; i++) {
				report = report + String.format("%s\n", stackTrace[i].toString());
			}
			byte[] bytes = (report + "\n\n").getBytes();
			OutputStream stream = new FileOutputStream(file, true);
			try {
				stream.write(bytes, 0, bytes.length);
				stream.flush();
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* Sends the exception and its stack trace to the Crashlytics log */
	static void logToCrashlytics(Exception exception) {
		// Builds the same text as writeCrashFile but sends it to Crashlytics.log instead of a
		// file; failures are only printed.
		int i = 0;
		try {
			String report = String.format("%s\n", exception.toString());
			StackTraceElement[] stackTrace = exception.getStackTrace();
			for (; i < stackTrace.length; i++) {
				report = report + String.format("%s\n", stackTrace[i].toString());
			}
			Crashlytics.log(report + "\n\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* Recreates the recording tasks and resets the progress */
	final void resetRecording() {
		// A TimerTask can be scheduled only once, so each task is cancelled and replaced by a
		// fresh instance rather than reused; the timers themselves are left alone. Counters, flags
		// and the progress dialog return to their idle values, and state to 0.
		captureInProgress.set(false);
		cameraReady.set(true);
		frameCount = 0;
		if (startRecordingTask != null) {
			startRecordingTask.cancel();
			startRecordingTask = null;
		}
		startRecordingTask = new StartRecordingTask(this);
		if (stopRecordingTask != null) {
			stopRecordingTask.cancel();
			stopRecordingTask = null;
		}
		stopRecordingTask = new StopRecordingTask(this);
		if (cancelRecordingTask != null) {
			cancelRecordingTask.cancel();
			cancelRecordingTask = null;
		}
		cancelRecordingTask = new CancelRecordingTimerTask(this);
		if (autoFocusTask != null) {
			autoFocusTask.cancel();
			autoFocusTask = null;
		}
		autoFocusTask = new AutoFocusTimerTask(this);
		if (progressDialog != null) {
			progressDialog.setProgress(0);
			progressDialog.setIndeterminate(true);
		}
		state = 0;
	}

	/* Picks the camcorder profile and the matching preview size */
	final void setupCamcorderProfile() {
		// Does nothing when no camera is open. layoutDone is cleared first so that the next global
		// layout pass resizes the preview for the new frame size.
		layoutDone = false;
		if (camera != null) {
			if (camera != null) {
				runOnUiThread(new CameraSetupRunnable(this));
				// 720p is preferred, and QUALITY_HIGH is the fallback; cameraFacing is passed as
				// the camera id, and the chosen sizes and codec settings are recorded as
				// Crashlytics keys.
				if (CamcorderProfile.hasProfile(cameraFacing, CamcorderProfile.QUALITY_720P)) {
					camcorderProfile = CamcorderProfile.get(cameraFacing, CamcorderProfile.QUALITY_720P);
					Crashlytics.setString("CamcoderProfile", "720p");
				} else {
					camcorderProfile = CamcorderProfile.get(cameraFacing, CamcorderProfile.QUALITY_HIGH);
					Crashlytics.setString("CamcoderProfile", "high");
				}
				videoHeight = camcorderProfile.videoFrameHeight;
				videoWidth = camcorderProfile.videoFrameWidth;
				Crashlytics.setInt("VideoWidth", videoWidth);
				Crashlytics.setInt("VideoHeight", videoHeight);
				Crashlytics.setInt("AudioBitRate", camcorderProfile.audioBitRate);
				Crashlytics.setInt("duration", camcorderProfile.duration);
				Crashlytics.setInt("quality", camcorderProfile.quality);
				Crashlytics.setInt("fileFormat", camcorderProfile.fileFormat);
				Crashlytics.setInt("videoCodec", camcorderProfile.videoCodec);
				Crashlytics.setInt("videoBitRate", camcorderProfile.videoBitRate);
				Crashlytics.setInt("videoFrameRate", camcorderProfile.videoFrameRate);
				Crashlytics.setInt("audioCodec", camcorderProfile.audioCodec);
				Crashlytics.setInt("audioSampleRate", camcorderProfile.audioSampleRate);
				Crashlytics.setInt("audioChannels", camcorderProfile.audioChannels);
				Crashlytics.setInt("videoFrameHeight", camcorderProfile.videoFrameHeight);
				Crashlytics.setInt("videoFrameWidth", camcorderProfile.videoFrameWidth);
			}
			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
			parameters.setRecordingHint(true);
			frameWidth = 0;
			frameHeight = 0;
			// Looks for a preview size whose sides equal the profile's frame in either order, and
			// stores it swapped to portrait: a 1280x720 profile matching a 1280x720 preview gives
			// frameWidth 720 and frameHeight 1280. With no match both stay 0, the buffer is empty
			// and onGlobalLayout returns early.
			for (int i = 0; i < supportedPreviewSizes.size(); i++) {
				int width = supportedPreviewSizes.get(i).width;
				int height = supportedPreviewSizes.get(i).height;
				int maxSide = Math.max(width, height);
				if (Math.min(width, height) == videoHeight && maxSide == videoWidth) {
					frameWidth = videoHeight;
					frameHeight = videoWidth;
					break;
				}
			}
			if (frameBuffer != null) {
				frameBuffer = null;
			}
			frameBuffer = new byte[frameWidth * frameHeight * 3 / 2];
			return;
		}
	}

	/**
	 * previewRunning is cleared at once, while the preview itself is stopped later by the runnable
	 * on the UI thread.
	 */
	final void stopCameraPreview() {
		this.runOnUiThread(new PreviewStopRunnable(this));
		previewRunning = false;
	}

	/* Starts collecting rotation vector samples */
	final void registerSensor() {
		// Samples from an earlier attempt are dropped before listening again. If registration
		// throws, the listener is removed, the manager reference is dropped and sensorRegistered
		// is cleared.
		sensorSamples.clear();
		try {
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			if (sensorManager != null) {
				rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
				if (rotationSensor != null) {
					sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
					sensorRegistered = true;
				}
			}
		} catch (Exception e1) {
			try {
				if (sensorManager != null) {
					sensorManager.unregisterListener(this, rotationSensor);
					sensorManager = null;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			sensorRegistered = false;
		}
	}

	/**
	 * The ShowHelp extra is read once and then removed from the intent, and its one value seeds
	 * all three help flags. The media directory and DisplayUtils are set up only when storage may
	 * be written: on API 23 and later that needs WRITE_EXTERNAL_STORAGE, and without it only a
	 * Crashlytics note is left. The three AtomicBooleans are created here, before onStart and
	 * onResume use them.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		ImageManager.load();
		appContext = this;
		cameraAvailable = false;
		Bundle parms = getIntent().getExtras();
		if (parms != null) {
			showHelpOnStart = parms.getBoolean("ShowHelp", false);
			parms.putBoolean("ShowHelp", false);
			getIntent().removeExtra("ShowHelp");
			showHelpNext = showHelpOnStart;
			showHelpAlbum = showHelpOnStart;
			parms.clear();
		}

		/* Initialize the media project paths */
		if ((Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED)) {
			new File(AppPaths.mediaDir).mkdirs();
			DisplayUtils.init();
		} else if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
			new File(AppPaths.mediaDir).mkdirs();
			DisplayUtils.init();			
		} else 	 Crashlytics.log("CAMERA permission not granted on CaptureActivity->onCreate");			

		cpuCount = Runtime.getRuntime().availableProcessors();
		cancelRequested = new AtomicBoolean(false);
		stopRequested = new AtomicBoolean(false);
		recordingActive = new AtomicBoolean(false);
	}

	/**
	 * Runs on every return to the screen: ImageManager's frames are destroyed, the crop overlay is
	 * rebuilt for the screen density, and the buttons are wired to this activity. The record
	 * switch stays disabled until surfaceChanged reports a camera, the record time goes back to
	 * 3000 ms and the camera back to id 0.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onStart() {
		super.onStart();
		ImageManager.destroyAll();
		recordedFrames = 0;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int lcdDensity = metrics.densityDpi;
		
		layoutDone = false;
		liveView = (SurfaceView) findViewById(R.id.Capture_LiveView_SurfaceView);
		liveView.getViewTreeObserver().addOnGlobalLayoutListener(this);

		// the overlay of an earlier start makes way for the new one
		((ViewGroup) findViewById(R.id.Capture_MiddleArea_Layout)).removeView(cropOverlay);
		cropOverlay = new CropOverlayView(this, lcdDensity);
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.Capture_MiddleArea_Layout);
		mainLayout.addView(cropOverlay, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		/* Set up the buttons */
		albumButton = (PushButton) findViewById(R.id.Capture_Btn_Album);
		albumButton.setImages(R.drawable.album_btn_up, R.drawable.album_btn_dn,
				R.drawable.album_btn_gray);
		albumButton.setListener(this);

		helpButton = (SwitchButton) findViewById(R.id.Capture_Btn_Help);
		helpButton.setImages(R.drawable.help_btn_up, R.drawable.help_btn_dn,
				R.drawable.help_btn_gray);
		helpButton.setListener(this);

		moreButton = (SwitchButton) findViewById(R.id.Capture_Btn_More);
		moreButton.setImages(R.drawable.more_btn_up, R.drawable.more_btn_dn,
				R.drawable.more_btn_gray);
		moreButton.setListener(this);

		timingButton = (ImageButton) findViewById(R.id.Capture_Btn_Timing);
		timingButton.setOnTouchListener(this);

		latestImageButton = (PushButton) findViewById(R.id.Capture_Btn_LatestImage);
		latestImageButton.setImages(R.drawable.latest_fotodanz_btn_up,
				R.drawable.latest_fotodanz_btn_dn);
		latestImageButton.setListener(this);
		latestImageButton.setVisibility(View.GONE);
		ourImageButton = (PushButton) findViewById(R.id.Capture_Btn_OurImage);
		ourImageButton.setImages(R.drawable.our_fotodanz_btn_up,
				R.drawable.our_fotodanz_btn_dn);
		ourImageButton.setListener(this);

		flashButton = (PushButton) findViewById(R.id.Capture_Btn_Flash);
		flashButton.setImages(R.drawable.flash_btn_up, R.drawable.flash_btn_dn,
				R.drawable.flash_btn_gray);
		flashButton.setListener(this);
		switchCameraButton = (PushButton) findViewById(R.id.Capture_Btn_SwitchCamera);
		switchCameraButton.setImages(R.drawable.switch_camera_btn_up,
				R.drawable.switch_camera_btn_dn,
				R.drawable.switch_camera_btn_gray);
		switchCameraButton.setListener(this);
		cameraStateIcon = (ImageView) findViewById(R.id.Capture_Img_CameraState);
		cameraStateIcon.setVisibility(View.GONE);
		flashStateIcon = (ImageView) findViewById(R.id.Capture_Img_FlashState);
		flashStateIcon.setVisibility(View.GONE);
		cameraFacing = 0;
		// Camera.getNumberOfCameras exists only from API 9, so on older versions a single camera
		// is assumed and switching is hidden.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			if (Camera.getNumberOfCameras() > 1) {
				hasFrontCamera = true;
				switchCameraButton.setVisibility(View.VISIBLE);
			} else {
				hasFrontCamera = false;
				switchCameraButton.setVisibility(View.GONE);
			}
		} else {
			// Don't care or can't tell
			hasFrontCamera = false;
			switchCameraButton.setVisibility(View.GONE);
		}
		recordButton = (SwitchButton) findViewById(R.id.Capture_Btn_Record);
		recordButton.setImages(R.drawable.capture_btn_up, R.drawable.capture_btn_dn,
				R.drawable.capture_btn_gray);
		recordButton.setListener(this);
		if (!cameraAvailable)
			recordButton.setEnabled(false);

		recordLimitMs = 3000;
		recordChronometer = (Chronometer) findViewById(R.id.record_chronometer);
		recordChronometer.setVisibility(View.INVISIBLE);
		recordChronometer.bringToFront();
		recordChronometer
				.setOnChronometerTickListener(new RecordingTimeListener(this));

		gestureHandler = new CaptureGestureListener(this);
		gestureView = (GestureListenerView) findViewById(R.id.Capture_View_GestureListener);
		gestureView.enable();
		gestureView.setListener(gestureHandler);

		latestImageHelper = new AccountHelper();
		latestImageHelper.setListener(this);

		findViewById(R.id.Capture_More_Layout_Main).setVisibility(View.INVISIBLE);
		
		// Setup variables used in processing
		captureInProgress = new AtomicBoolean();
		cameraReady = new AtomicBoolean();
		recorderError = new AtomicBoolean();
		uiHandler = new Handler();

		helpOverlay = new HelpOverlay();
		helpOverlay.setListener(this);

		sensorLock = new Object();
		sensorSamples = new ArrayList();
		sensorTask = new FloatTriple(this);

		// enableControls dereferences every button, so it runs only after all of them have been
		// found above.
		state = 2;
		frameCount = 0;
		cancelRequested.set(false);
		enableControls();
	}

	/**
	 * Fabric is initialized on the first resume that finds it uninitialized. While a recording is
	 * running the camera is left untouched; otherwise the camera UI is started, on API 23 and
	 * later only with CAMERA permission, and without it the method returns before the flash icon
	 * is restored.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		stopRequested.set(false);
		autoFocusPending = false;
		if (!Fabric.isInitialized()) Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

		/* If we're not recording */
		if (!recording) {
			state = 3;

			cancelRequested.set(false);
			/* Initialize the surface view */
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
				if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED) {			
					startCameraUi();
				} else {
					Crashlytics.log("CAMERA not granted on CaptureActivity->onResume");
					return;
				}
			} else startCameraUi();
		}
		if (flashOn) flashStateIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * A running recording keeps its recorder and camera through the pause; otherwise both are
	 * released and state becomes 5.
	 */
	@Override
	protected void onPause() {
		
		autoFocusPending = false;
		if (!recording) {
			releaseRecorder();
			stopCameraUi();

			state = 5;
		}
		super.onPause();
	}

	@Override
	public void onStop() {

		state = 6;

		/* Unregister the orientation listener */
		unregisterSensor();
		super.onStop();
	}

	/**
	 * Listeners are detached, and every widget and helper is released and nulled. Below API 16,
	 * removeGlobalOnLayoutListener is used because removeOnGlobalLayoutListener does not exist
	 * there. A null uiHandler makes onInfo skip its delayed chronometer hide.
	 */
	@Override
	public void onDestroy() {

		/* Unregister the orientation listener */
		unregisterSensor();
		if (liveView!=null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				liveView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				liveView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			liveView = null;
		}
		if (recordButton!=null) {
			recordButton.release();
			recordButton = null;
		}
		if (albumButton!=null) {
			albumButton.release();
			albumButton = null;
		}
		if (helpButton!=null) {
			helpButton.release();
			helpButton = null;
		}
		if (latestImageButton!=null) latestImageButton.release();
		latestImageButton = null;
		if (ourImageButton!=null) ourImageButton.release();
		ourImageButton = null;
		if (flashButton!=null) flashButton.release();
		flashButton = null;
		if (switchCameraButton!=null) switchCameraButton.release();
		switchCameraButton = null;
		if (latestImageHelper!=null) latestImageHelper.release();
		latestImageHelper = null;
		if (gestureView!=null) {
			gestureView.release();
			gestureView = null;
		}
		gestureHandler = null;
		if (latestImageHelper!=null){
			latestImageHelper = null;
		}
		cropOverlay = null;
		uiHandler = null;
		sensorLock = null;
		helpOverlay = null;
		if (sensorSamples!=null) sensorSamples.clear();
		sensorSamples = null;
		if (hideTimer!=null) hideTimer.cancel();
		hideTimer = null;
		sensorTask = null;
		sensorManager = null;
		rotationSensor = null;
		
		state = 7;
		super.onDestroy();
	}

	/**
	 * Request code 1 comes from startEditActivity; returning from the editor clears frameCount for
	 * the next capture.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			frameCount = 0;
			break;

		default:
			break;
		}
	}

	/**
	 * Both camera UI helpers hand their work to runOnUiThread, so they can be called from timer
	 * threads while the work itself runs on the UI thread.
	 */
	final void startCameraUi() {
		this.runOnUiThread(new StartCameraPreviewRunnable(this));
	}


	final void stopCameraUi() {
		this.runOnUiThread(new StopCameraPreviewRunnable(this));
	}
	
	/**
	 * Every task and timer is cancelled and nulled, and purge clears cancelled tasks from each
	 * timer's queue before the reference is dropped; prepareRecorder creates new ones for the next
	 * attempt. frameBuffer is released as well.
	 */
	final void cancelTimers() {
		frameBuffer = null;
		if (startRecordingTask != null) {
			startRecordingTask.cancel();
			startRecordingTask = null;
		}
		if (startRecordingTimer != null) {
			startRecordingTimer.cancel();
			startRecordingTimer.purge();
			startRecordingTimer = null;
		}
		if (autoFocusTask != null) {
			autoFocusTask.cancel();
			autoFocusTask = null;
		}
		if (autoFocusTimer != null) {
			autoFocusTimer.cancel();
			autoFocusTimer.purge();
			autoFocusTimer = null;
		}
		if (stopRecordingTask != null) {
			stopRecordingTask.cancel();
			stopRecordingTask = null;
		}
		if (cancelRecordingTask != null) {
			cancelRecordingTask.cancel();
			cancelRecordingTask = null;
		}
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer.purge();
			recordTimer = null;
		}
	}

	/**
	 * Attaches the open camera's preview to the new surface, ignoring IOException; the
	 * introduction help is shown for the first surface only, because showHelpOnStart is cleared
	 * afterwards.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (IOException ex) {
		}
		if (showHelpOnStart) {
			helpOverlay.show(this, R.string.help_introduction,-10);
			showHelpOnStart = false;
		}
	}

	/**
	 * With a camera open, a surface change marks the preview running, enables the record switch
	 * and sets cameraAvailable; without a camera nothing changes.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (camera != null) {
			try {
				if (previewRunning) {
					previewRunning = false;
				}
			} catch (Exception e) {
			}
			camera.getParameters();
			try {
				previewRunning = true;
			} catch (Exception ex) {
			}
			recordButton.setEnabled(true);
			cameraAvailable = true;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			if (previewRunning) {
				previewRunning = false;
			}
		}
	}

	/**
	 * Returns the open camera when there is one; otherwise OpenCameraRunnable receives a
	 * one-element array to place the new camera in, and that slot is returned.
	 */
	@SuppressLint("NewApi")
	public final Camera openCamera() {
		Camera tmpCam;
		if (camera != null) {
			tmpCam = camera;
		} else {
			Camera[] cam = new Camera[] { null };
			this.runOnUiThread(new OpenCameraRunnable(this, cam));
			tmpCam = cam[0];
		}
		return tmpCam;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/* Prevent the default touch event from happening */
		return false;
	}

	/**
	 * Flips between 3000 and 5000 ms and shows the new length in whole seconds with the matching
	 * icon; any other value is left unchanged.
	 */
	final void toggleRecordTime() {
		switch(recordLimitMs) {
		case 3000:
			recordLimitMs = 5000;
			Crashlytics.log("CaptAct->StartVideoRecording RectimeSetTO MAX");
			Crashlytics.setInt("RECORDTIME", recordLimitMs);
			Toast toast = Toast.makeText(
					getApplicationContext(),
					"Record time set to " + (recordLimitMs / 1000) + " seconds",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, toastY);
			toast.show();
			timingButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.time_5s_btn_dn));
			break;
		case 5000:
			recordLimitMs = 3000;
			Crashlytics.log("CaptAct->StartVideoRecording RectimeSetTO DEF");
			Crashlytics.setInt("RECORDTIME", recordLimitMs);
			toast = Toast.makeText(
					getApplicationContext(),
					"Record time set to " + (recordLimitMs / 1000) + " seconds",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, toastY);
			toast.show();
			timingButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.time_3s_btn_dn));
			break;
		}
		
	}
	
	/**
	 * Only ACTION_DOWN is handled, and returning true for it consumes the press for any view;
	 * other actions return false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		/* Check if the touch was a touched down */
		if (event.getAction() != MotionEvent.ACTION_DOWN)
			return false;

		/* Check the id of the button being pressed */
		switch (v.getId()) {

		/* Only the time button is supported */
		case R.id.Capture_Btn_Timing:
			toggleRecordTime();
			break;
		}
		return true;
	}

	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.Capture_Btn_LatestImage:
			latestImageHelper.requestLatestPage();		
			break;
		case R.id.Capture_Btn_OurImage:
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(AppPaths.ourImageUrl)));
			break;
		case R.id.Capture_Btn_Flash:
			// The flash only toggles the flag and its icon here; triggerAutoFocus later posts the
			// runnable that acts on it.
			if (flashOn) {
				flashOn = false;
				flashStateIcon.setVisibility(View.GONE);
			} else {
				flashOn = true;
				flashStateIcon.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.Capture_Btn_SwitchCamera:
			// Switching to the front camera greys out the flash when a torch exists, and switching
			// back restores it along with the icon if flash is on; the camera UI is then stopped
			// before it is started again.
			if (cameraFacing == 0) {
				if (hasFlash&&hasTorch) {
					flashButton.setEnabled(false);
					flashStateIcon.setVisibility(View.GONE);
				}
				cameraStateIcon.setVisibility(View.VISIBLE);
				cameraFacing = 1;
			} else {
				if (hasFlash&&hasTorch) {
					flashButton.setEnabled(true);
					if (flashOn) flashStateIcon.setVisibility(View.VISIBLE);
				}
				cameraStateIcon.setVisibility(View.GONE);
				cameraFacing = 0;
			}
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
				if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED) {			
					stopCameraUi();
					startCameraUi();
				} else Crashlytics.log("CAMERA permission not granted on CaptureActivity->onClick, Capture_Btn_SwitchCamera");				
			} else {
				stopCameraUi();
				startCameraUi();				
			}
			break;
		case R.id.Capture_Btn_Album:
			// The more panel is closed before the album opens, and the album's help flag is passed
			// once, then cleared.
			moreButton.switchOff();
			Intent intent = new Intent();
			intent.setClass(this, AlbumActivity.class);
			intent.putExtra("ShowHelp", showHelpAlbum);
			startActivity(intent);
			showHelpAlbum = false;
			break;
		}
	}
	
	/**
	 * Posts FlashModeRunnable only for the back camera with torch support and flash switched on;
	 * in every other case nothing is done.
	 */
	public final void triggerAutoFocus() {
		if (camera!=null) {
			if (hasFlash&&hasTorch&&flashOn&&(cameraFacing==0)) {
				this.runOnUiThread(new FlashModeRunnable(this));
			} 
		} 
	}
	
	@Override
	public void onToggleOn(View v) {
		switch (v.getId()) {
		case R.id.Capture_Btn_Record:
			// The switch does nothing while a recording attempt is active. On API 23 and later, a
			// missing CAMERA, RECORD_AUDIO or WRITE_EXTERNAL_STORAGE permission is logged and the
			// attempt stops there.
			if (!recordingActive.get()) {
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
					if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED) {
						Crashlytics.log("CAMERA not granted on CaptureActivity->onToggleOn, Capture_Btn_Record");
						break;
					} 
					if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)!=PackageManager.PERMISSION_GRANTED) {
						Crashlytics.log("RECORD_AUDIO not granted on CaptureActivity->onToggleOn, Capture_Btn_Record");
						break;						
					} 
					if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED) {			
						Crashlytics.log("WRITE_EXTERNAL_STORAGE not granted on CaptureActivity->onToggleOn, Capture_Btn_Record");				
						break;
					}			
				} 
				
				// Controls are locked with false, which leaves the record switch usable so it can
				// be switched off again; flags are reset and gestures disabled. The autofocus task
				// runs 1000 ms later, and scheduling a task that was already scheduled throws
				// IllegalStateException, which is logged.
				moreButton.setOn(false);
				setControlsEnabled(false);
				cameraReady.set(false);
				cancelRequested.set(false);
				stopRequested.set(false);
				gestureView.disable();
				if (autoFocusTimer == null) autoFocusTimer = new Timer();
				if (autoFocusTask == null) autoFocusTask = new AutoFocusTimerTask(this);
				try {
					autoFocusTimer.schedule(autoFocusTask, 1000);
				} catch (IllegalStateException e) {
					Log.e("CaptureActivity",e.getMessage());
				}
				Toast toast = Toast.makeText(
						getApplicationContext(),"Hold camera steady!",Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, toastY);
				toast.show();
			}
			break;
		case R.id.Capture_Btn_Help:
			helpOverlay.show(this, R.string.help_capture, 0);
			break;
		case R.id.Capture_Btn_More:
			// Shows the current length and the matching timing icon before revealing the extra
			// panel.
			Toast toast = Toast.makeText(
					getApplicationContext(),
					"Record time set to " + (recordLimitMs / 1000) + " seconds",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, toastY);
			toast.show();
			
			switch(recordLimitMs) {
			case 3000:
				timingButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.time_3s_btn_dn));
				break;
			case 5000:
				timingButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.time_5s_btn_dn));
				break;
			}
			findViewById(R.id.Capture_More_Layout_Main).setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * A switch-off while autofocus is pending is ignored. During a recording with a timer, the
	 * timer is cancelled so its stop task cannot fire, and stopRecordingTask runs directly on this
	 * thread; gestures are re-enabled in both cases.
	 */
	@Override
	public void onToggleOff(View v) {
		switch (v.getId()) {
		case R.id.Capture_Btn_Record:
			if (!autoFocusPending) {
				if (recording&&(recordTimer!=null)) {
					recordTimer.cancel();
					stopRecordingTask.run();
				}
				gestureView.enable();
			}
			break;
		case R.id.Capture_Btn_More:
			findViewById(R.id.Capture_More_Layout_Main).setVisibility(View.INVISIBLE);
			break;
		}
	}

	
	/* Helper function to enable all controls/buttons */
	final void enableControls() {
		// The flash is enabled only for the back camera with torch support, and switch-camera only
		// with a front camera; the record switch is not touched.
		moreButton.setEnabled(true);
		albumButton.setEnabled(true);
		helpButton.setEnabled(true);
		if (hasFlash&&hasTorch&&(cameraFacing==0)) flashButton.setEnabled(true);
		if (hasFrontCamera) switchCameraButton.setEnabled(true);
	}

	/*
	 * Helper function to disable the other controls/buttons; with
	 * duringRecording set the flash, switch camera and record buttons
	 * are disabled as well.
	 */
	final void setControlsEnabled(boolean duringRecording) {
		// Only ever disables. True locks flash, switch camera and record; false leaves record
		// alone and locks flash and switch-camera only where enableControls would have enabled
		// them.
		moreButton.setEnabled(false);
		albumButton.setEnabled(false);
		helpButton.setEnabled(false);
		if (duringRecording) {
			flashButton.setEnabled(false);
			switchCameraButton.setEnabled(false);
			recordButton.setEnabled(false);
		} else {
			if (hasFlash&&hasTorch&&(cameraFacing==0)) flashButton.setEnabled(false);
			if (hasFrontCamera) switchCameraButton.setEnabled(false);
		}
	}

	@Override
	public void onGlobalLayout() {
   		
		int currentHeight;
		int currentWidth;
		int toastOffset = 0;

		// Runs once per sizing pass and only after a preview size is known; a zero-sized container
		// returns early without setting layoutDone, so a later pass retries.
		if (layoutDone||(frameWidth==0)||(frameHeight==0)) return;		
		if (camera != null) {
			Camera.Parameters cameraParms = camera.getParameters();
			List<String> flashModes = cameraParms.getSupportedFlashModes();
			// A non-null flash mode list sets hasFlash, but the flash button is shown only when
			// torch mode is listed too.
			if (flashModes!=null) { 
				hasFlash = true;
				if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) hasTorch = true;
				else {
					hasTorch = false;	    	
				}
			} else {
				hasFlash = false;
				hasTorch = false;
			}
			if (hasFlash&&hasTorch) flashButton.setVisibility(View.VISIBLE);
			else  flashButton.setVisibility(View.GONE);
		}

		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.Capture_MiddleArea_Layout);
		currentWidth = mainLayout.getWidth();
		currentHeight = mainLayout.getHeight();
		if ((currentWidth==0)||(currentHeight==0)) return;
		int scaleHeight;
		boolean heightAdjusted;
		// Preview height is the frame scaled to the container width, rounded down to an even
		// number by masking off bit 0. Frame 720x1280 in a 1080x1500 container gives 1,382,400 ≥
		// 1,080,000, scaleHeight 1920, and 1920*10/1080 = 17, so heightAdjusted is true. Both
		// branches compute the same height, and only the first can set heightAdjusted.
		if (frameHeight*currentWidth >= frameWidth*currentHeight) {
			scaleHeight = frameHeight*currentWidth/frameWidth & 0xfffffe;
			heightAdjusted = scaleHeight*10/currentWidth >= 17;
		} else {
			scaleHeight = frameHeight*currentWidth/frameWidth & 0xfffffe;
			heightAdjusted = false;
		}
		// The margins centre the preview vertically; in the example, (1500 - 1920) / 2 = -210, so
		// the preview overflows the container by 210 px at top and bottom. A 1080x2000 container
		// gives a margin of 40 instead.
		int lcdTopMargin = (currentHeight-scaleHeight) / 2;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) liveView.getLayoutParams();
		params.setMargins(0, lcdTopMargin, 0, currentHeight-scaleHeight-lcdTopMargin);
		liveView.setLayoutParams (params);
		liveView.requestLayout(); //use this method to make it updated
		// For previews at least 1.7 times taller than wide, the overlay fills the whole container
		// and the top and bottom bars are raised above the overflowing preview; otherwise the
		// overlay copies the preview's params and toasts move down by its top margin.
		if (heightAdjusted) {
			RelativeLayout.LayoutParams previewParam = new RelativeLayout.LayoutParams(mainLayout.getLayoutParams());
			previewParam.setMargins(0, 0, 0, 0);
			cropOverlay.setLayoutParams(previewParam);
			RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.Capture_TopArea_Layout);
			topLayout.bringToFront();
			RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.Capture_BottomArea_Layout);
			bottomLayout.bringToFront();
		} else {
			cropOverlay.setLayoutParams(params);
			toastOffset = lcdTopMargin;
		}
		cropOverlay.requestLayout();
		cropOverlay.updateCropRect();
		int topAreaHeight = findViewById(R.id.Capture_MiddleArea_Layout).getTop();	        
		toastY = topAreaHeight + toastOffset + DisplayUtils.dpToPx(20, this);
		surfaceHolder = liveView.getHolder();
		// The surface callbacks are added here, after sizing, so surfaceChanged enables the record
		// switch only after a completed layout pass.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		layoutDone = true;
	}
	
	@Override
	public final void onProgressChanged(int value) {
	}

	/**
	 * Statuses -1 and 8 show connectivity alerts, and 13 shows a failed latest-page alert. Status
	 * 12 opens detail as a URL, first in the stock browser component and, when that activity is
	 * absent, in any app that handles ACTION_VIEW. Other statuses are ignored.
	 */
	@Override
	public final void showErrorDialog(int status, String detail) {
		/* Check for errors if any */
		switch (status) {
		case -1:
			AlertDialog.Builder conAlert = new AlertDialog.Builder(this);
			conAlert.setIcon(android.R.drawable.ic_dialog_alert);
			conAlert.setTitle("fotodanz");
			conAlert.setMessage("Connectivity error or no connectivity!");
			conAlert.setPositiveButton("OK", null);
			conAlert.setCancelable(true);
			conAlert.create().show();
			break;

		case 8:
			AlertDialog.Builder errAlert = new AlertDialog.Builder(this);
			errAlert.setIcon(android.R.drawable.ic_dialog_alert);
			errAlert.setTitle("fotodanz");
			errAlert.setMessage("Connectivity error!");
			errAlert.setPositiveButton("OK", null);
			errAlert.setCancelable(true);
			errAlert.create().show();
			break;
				
		case 12:
			Intent launchBrowserIntent = new Intent(Intent.ACTION_VIEW);  
			launchBrowserIntent.setComponent(new ComponentName("com.android.browser",  "com.android.browser.BrowserActivity")); 
			launchBrowserIntent.setData(Uri.parse(detail));  
			try {
				startActivity(launchBrowserIntent);
			} catch (ActivityNotFoundException e) { // no stock browser: whichever browser there is
				launchBrowserIntent.setComponent(null);
				startActivity(launchBrowserIntent);
			}
			break;
		
		case 13:
			AlertDialog.Builder contAlert = new AlertDialog.Builder(this);
			contAlert.setIcon(android.R.drawable.ic_dialog_alert);
			contAlert.setTitle("fotodanz");
			contAlert.setMessage("Get latest fotodanz page failed!");
			contAlert.setPositiveButton("OK", null);
			contAlert.setCancelable(true);
			contAlert.create().show();
			break;	
		
		}
	}

	/**
	 * Called when the help overlay closes, so the help switch goes back off.
	 */
	@Override
	public final void onHelpClosed() {
		helpButton.setOn(false);
	}

	/* Handler when the user wants to go back */
	@Override
	public void onBackPressed() {

		/* Set the cancelled flag */
		if (recording && (recordTimer!=null)) {
			// During a timed recording, back cancels: both flags are set, the timer is cancelled
			// and cancelRecordingTask runs on this thread. While an attempt is active but not yet
			// recording, only the flags are set for the running work to notice. Otherwise the
			// activity closes as usual.
			stopRequested.set(true);
			cancelRequested.set(true);
			recordTimer.cancel();
			cancelRecordingTask.run();
		} else if (recordingActive.get()) {
			stopRequested.set(true);
			cancelRequested.set(true);		
		} else super.onBackPressed();
	}

	/* Unload and stop the orientation sensor */
	final void unregisterSensor() {
		// Does nothing when not registered. The flag is cleared before unregistering so that
		// events still in flight are ignored, and the manager and sensor are nulled so that
		// registerSensor looks them up again.
		if (sensorRegistered&&(rotationSensor!=null)) {
			sensorRegistered = false;
			try {
				if (sensorManager!=null) sensorManager.unregisterListener(this, rotationSensor);
			} catch (Exception e1) {
				try {
					e1.printStackTrace();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			sensorManager = null;
			rotationSensor = null;
		}
	}

	/* Handle if the sensor has changed */
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {

		/* Check if we have registered for the sensor */
		if (!sensorRegistered)
			return;
		// Only rotation-vector readings are stored; sensorSamples is null after onDestroy, hence
		// the check under the lock.
		if (sensorEvent.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) return;

		/* Get the rotation */
		synchronized (sensorLock) {
			if (sensorSamples != null) {
				sensorSamples.add(new FloatTriple(this, sensorEvent.values[0],
						sensorEvent.values[1], sensorEvent.values[2]));
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Only max-duration events are handled: the recorder is stopped unless onError already flagged
	 * it, recording is cleared, the UI stop runs on the UI thread, and the chronometer is hidden
	 * 800 ms later if the handler still exists.
	 */
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			Log.v("VIDEOCAPTURE", "Maximum Duration Reached");
			try {
				if (!recorderError.get()) mr.stop();
			} catch (Exception e) {
				// a recorder that captured nothing throws on stop; the clip ends all the same
			}
			recording = false;
			this.runOnUiThread(new StopRecordingRunnable(this));
			if (uiHandler!=null) uiHandler.postDelayed(new HideChronometerRunnable(this),800);
		}
	}
	
	/**
	 * Only unknown and server-died errors are handled. recorderError makes onInfo skip stopping;
	 * the UI returns to idle, autofocus work is cancelled, the camera is relocked and its preview
	 * restarted, and the video-hfr parameter and the exposure and white-balance locks are reset
	 * where supported. Any exception goes to Crashlytics.logException.
	 */
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN || what == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
			Log.v("VIDEOCAPTURE", "Recorder error " + what);
			try {
				recorderError.set(true);
				Crashlytics.setInt("MediaCrashWhat", what);
				Crashlytics.setInt("MediaCrashExtra", extra);
				recording = false;
				recordButton.switchOff();
				recordChronometer.setVisibility(View.INVISIBLE);
				if (autoFocusTimer!=null) {
					autoFocusTimer.cancel();
					autoFocusTimer.purge();
					autoFocusTimer = null;
				}
				if (autoFocusTask!=null) {
					autoFocusTask.cancel();
					autoFocusTask = null;
				}
				camera.lock();
				camera.stopPreview();
				camera.startPreview();
				Camera.Parameters parameters = camera.getParameters();
				boolean exposureLockSupported = parameters.isAutoExposureLockSupported();
				boolean whiteBalanceLockSupported = parameters.isAutoWhiteBalanceLockSupported();
				parameters.set("video-hfr", 0);
				if (exposureLockSupported) parameters.setAutoExposureLock(false);
				if (whiteBalanceLockSupported) parameters.setAutoWhiteBalanceLock(false);
				camera.setParameters(parameters);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	}

	/**
	 * Missing timers and tasks are created first, so an attempt after cancelTimers has fresh ones;
	 * the preview and overlay are made visible and a camera is opened if none is held.
	 */
	final boolean prepareRecorder() {
		boolean recorderPrepared = true;
		if (startRecordingTimer == null) startRecordingTimer = new Timer();
		if (recordTimer == null) recordTimer = new Timer();
		if (startRecordingTask == null) startRecordingTask = new StartRecordingTask(this);
		if (stopRecordingTask == null) stopRecordingTask = new StopRecordingTask(this);
		if (cancelRecordingTask == null) cancelRecordingTask = new CancelRecordingTimerTask(this);
		if (autoFocusTask == null) autoFocusTask = new AutoFocusTimerTask(this);
		liveView.setVisibility(View.VISIBLE);
		cropOverlay.setVisibility(View.VISIBLE);
		recording = false;
		if (camera == null) camera = openCamera();

		// Unlock the camera so the media recorder can use it.
		try {
			camera.unlock();
			recording = false;
		} catch (Exception e) {
			// An unlock failure returns false before any MediaRecorder exists, so there is nothing
			// to release.
			Log
					.e("CaptureActivity", e
							.getMessage());
			return false;
		}
		
		try {

			// Setup the media recorder.
			mediaRecorder = new MediaRecorder();
			// Sources are set before setProfile, as MediaRecorder requires. The frame rate set
			// after the profile replaces the profile's rate with 15 fps, and the max duration
			// makes onInfo fire at recordLimitMs.
			mediaRecorder.setCamera(camera);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			// Setup recorder parameters based on camera profile.
			mediaRecorder.setProfile(camcorderProfile);
			mediaRecorder.setMaxDuration(recordLimitMs);
			mediaRecorder.setOnInfoListener(this);
			mediaRecorder.setOnErrorListener(this);
			mediaRecorder.setVideoFrameRate(15);

			// Output the media to a temporary mp4 file.
			mediaRecorder.setOutputFile(AppPaths.tempDir+"capture.mp4");

			// The hint is 90 for camera id 0 and 270 otherwise, stored in the clip for players to
			// rotate it.
			if (cameraFacing == 0) mediaRecorder.setOrientationHint(90);
			else mediaRecorder.setOrientationHint(270);
			mediaRecorder
					.setPreviewDisplay(liveView.getHolder()
							.getSurface());

			mediaRecorder.prepare();

		} catch (IllegalStateException e) {
			/* Release the recorder and set prepared and recording to false */ 
			if (AppPaths.loggingEnabled) {
				/* Write to the log */
				LogWriter
						.write(AppPaths.logDir + "logfile.txt",
							"CaptureActivity: PrepareMediaRecorder illegalstateException");

				LogWriter.write(AppPaths.logDir + "logfile.txt",
						e.getMessage());
			}
			Log.e("CaptureActivity", e
					.getMessage());

			// Either failure releases the half-built recorder and reports false, which makes
			// startVideoRecording cancel its timers.
			releaseRecorder();
			recorderPrepared = false;
		} catch (IOException e) {
			if (AppPaths.loggingEnabled) {
				/* Write to the log */
				LogWriter
						.write(AppPaths.logDir + "logfile.txt",
							"CaptureActivity: PrepareMediaRecorder IOException");

				LogWriter.write(AppPaths.logDir + "logfile.txt",
						e.getMessage());
			}
			Log.e("CaptureActivity", e
					.getMessage());

			releaseRecorder();
			recorderPrepared = false;
		}
		return recorderPrepared;
	}

	/**
	 * stop is called only while recording, and its exceptions are logged so that reset and release
	 * still run; recording ends up false even when there was no recorder.
	 */
	final void releaseRecorder() {
		if (mediaRecorder != null) {
			/* Release the recorder */
			try {
				if (recording) mediaRecorder.stop();
			} catch (Exception e) {
				Log.e("CaptureActivity", e
						.getMessage());
			}

			mediaRecorder.setPreviewDisplay(null);
			mediaRecorder.reset();
			mediaRecorder.release();
			if (AppPaths.loggingEnabled)  {
				LogWriter.write(AppPaths.logDir + "logfile.txt",
						 "ReleaseMediaRecorderCalled");				
			}
			mediaRecorder = null;
		}
		recording = false;
	}

}
