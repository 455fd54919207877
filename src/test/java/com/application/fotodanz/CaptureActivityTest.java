/*
 * Runs CaptureActivity on Robolectric's shadow camera, camcorder profiles, media recorder,
 * extractor and codec, and checks each path through the capture screen. setUp points the temp and
 * media folders at a temporary folder and grants camera, audio and storage permissions. It also
 * registers a back camera (id 0) and a front camera (id 1) with one profile each and offers torch
 * on the back camera. record is the shared way into recording: the surface-changed event enables
 * Record, the click starts a focus request, the test answers the focus callback, and then the
 * recording flag turns on.
 */
package com.application.fotodanz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.common.AccountHelper;
import com.application.common.AppPaths;
import com.application.common.CropOverlayView;
import com.application.common.ImageManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;

/**
 * The capture screen on Robolectric's camera, camcorder profiles and recorder: preview, record,
 * stop by hand and at the limit, cancel, the hand-over to the editor and the screen's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CaptureActivity activity;

    @Before
    public void setUp() throws Exception {
        // The trailing slash is needed because file names are joined straight on, as in tempDir +
        // "capture.mp4" below.
        AppPaths.tempDir = folder.newFolder("temp").getPath() + "/";
        AppPaths.mediaDir = folder.newFolder("media").getPath() + "/";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // facing takes the id value, so camera 0 faces back and camera 1 faces front, following
        // CameraInfo's constants.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // 640x480 is one of the shadow camera's preview sizes; the front camera has no 720p profile
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(3000, CamcorderProfile.QUALITY_720P, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
        // The front camera's QUALITY_HIGH profile has the same 640x480, 30 fps and 3000 ms values
        // as the back camera's 720p one, so either camera ends up with the same recorder settings.
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(3000, CamcorderProfile.QUALITY_HIGH, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
        // Gives camera 0 the off and torch flash modes before the activity opens it; the flash
        // tests depend on torch being offered.
        Camera back = Camera.open(0);
        shadowOf(back.getParameters()).setSupportedFlashModes("off", "torch");
        back.release();
    }

    private void start(Intent intent) {
        // setup runs create, start and resume, so the camera is already open and previewing when
        // start returns.
        activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        idle();
    }

    /** the live view's surface as the system reports it to the callbacks the activity added */
    private ShadowSurfaceView.FakeSurfaceHolder holder() {
        SurfaceView view = activity.findViewById(R.id.Capture_LiveView_SurfaceView);
        return shadowOf(view).getFakeSurfaceHolder();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** waits (real time: timers and tasks run on threads) until the condition holds */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** preview up, then Record: the focus timer, the camera's focus callback, the recording task */
    private ShadowMediaRecorder record() throws InterruptedException {
        // A 480x640 portrait surface size is the event that enables Record.
        holder().emitSurfaceChanged(0, 480, 640);
        click(R.id.Capture_Btn_Record);
        // Record only asks for focus; nothing records until the focus callback below reports
        // success.
        waitFor(() -> shadowOf(activity.camera).hasRequestedAutoFocus());
        shadowOf(activity.camera).invokeAutoFocusCallback(true, activity.camera);
        waitFor(() -> activity.recording);
        // activity.mediaRecorder is read only once recording is true.
        return shadowOf(activity.mediaRecorder);
    }

    @Test
    public void livePreviewShowsCropMarksAndEnablesRecord() {
        start(null);
        ShadowCamera camera = shadowOf(activity.camera);
        assertTrue(camera.isPreviewing());
        // The preview is turned a quarter turn for the portrait 480x640 surface.
        assertEquals(90, camera.getDisplayOrientation());
        // The 640-wide preview size matches the profile's 640x480 frame size.
        assertEquals(640, shadowOf(activity.camera.getParameters()).getPreviewWidth());
        ViewGroup middle = activity.findViewById(R.id.Capture_MiddleArea_Layout);
        // The crop overlay is added as the last child, on top of the preview.
        assertTrue(middle.getChildAt(middle.getChildCount() - 1) instanceof CropOverlayView);
        assertTrue(activity.toastY > 0);
        assertTrue(holder().getCallbacks().contains(activity));
        // Record stays disabled until the surface reports its size.
        assertFalse(activity.findViewById(R.id.Capture_Btn_Record).isEnabled());
        holder().emitSurfaceChanged(0, 480, 640);
        assertTrue(activity.findViewById(R.id.Capture_Btn_Record).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Capture_Btn_Flash).getVisibility());
    }

    @Test
    public void recordWritesTheClipToTheTempFolder() throws InterruptedException {
        start(null);
        ShadowMediaRecorder recorder = record();
        assertEquals("Hold camera steady!", ShadowToast.getTextOfLatestToast());
        // The clip goes to capture.mp4 in the temp folder, the same path the decoding test gives
        // the extractor.
        assertEquals(AppPaths.tempDir + "capture.mp4", recorder.getOutputPath());
        // 3000 ms matches the default 3 s record time, and the frame rate is set to 15 rather than
        // the profile's 30.
        assertEquals(3000, recorder.getMaxDuration());
        assertEquals(15, recorder.getVideoFrameRate());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // The activity is itself the info listener, so the limit test can call onInfo through it.
        assertSame(activity, recorder.getInfoListener());
        assertEquals(View.VISIBLE, activity.recordChronometer.getVisibility());
        // The side buttons are disabled while recording.
        assertFalse(activity.findViewById(R.id.Capture_Btn_Album).isEnabled());
    }

    /** Record off after 1.5 s: the recorder is released and VideoFramesTask decodes the recorder's file */
    @Test
    public void stopByHandDecodesTheRecordedFile() throws InterruptedException {
        // the recorder's file as the extractor reads it: one sample at 0 µs, too early to keep
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 640, 480);
        format.setInteger("crop-left", 0);
        format.setInteger("crop-top", 0);
        // The extractor shadow serves this track only for the exact path the recorder writes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(AppPaths.tempDir + "capture.mp4"), format, new byte[16]);
        // The decoder copies each input buffer to its output unchanged.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(16, 16, (in, out) -> out.put(in)));
        start(null);
        ShadowMediaRecorder recorder = record();
        // 1.5 s of looper time goes past the one-second minimum that the short-clip test falls
        // under.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        click(R.id.Capture_Btn_Record);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // After the stop the field is null, and the released recorder is not kept.
        assertNull(activity.mediaRecorder);
        // recordedTimeMs follows the looper clock, so the 1500 ms idle counts in full.
        assertTrue(activity.recordedTimeMs >= 1500);
        // Decoding runs as a task, and recordingActive clears when it ends, whatever the result.
        waitFor(() -> !activity.recordingActive.get());
        // The processing dialog was shown while the frames were being decoded.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProcessingDialog);
        // no frame came out of the decoder: back to the camera, no editor
        assertEquals("Media decoding failed.", ShadowToast.getTextOfLatestToast());
        assertEquals(46, activity.recordedFrames);
        assertTrue(shadowOf(activity.camera).isPreviewing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clipShorterThanOneSecondDoesNotOpenTheEditor() throws InterruptedException {
        start(null);
        record();
        Camera camera = activity.camera;
        // Half a second is under the one-second minimum, so stopping drops the clip without
        // processing it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click(R.id.Capture_Btn_Record);
        assertFalse(activity.recordingActive.get());
        // Unlike the limit case, the camera object is not replaced.
        assertSame(camera, activity.camera);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // the side buttons are back: the album opens
        assertTrue(activity.findViewById(R.id.Capture_Btn_Album).isEnabled());
        click(R.id.Capture_Btn_Album);
        assertEquals(AlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** the recorder's limit (onInfo) stops the clip and hands it on; the chronometer hides 800 ms later */
    @Test
    public void stopAtTheLimitHandsTheClipOn() throws InterruptedException {
        start(null);
        ShadowMediaRecorder recorder = record();
        Camera camera = activity.camera;
        // 3 s of looper time reaches the 3000 ms limit before onInfo is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Calls the registered info listener the way the recorder would when it reaches its limit.
        recorder.getInfoListener().onInfo(activity.mediaRecorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        idle();
        assertFalse(activity.recording);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // A stop at the limit releases the recorder just as a stop by hand does, and the recorded
        // time covers the full 3 s.
        assertTrue(activity.recordedTimeMs >= 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.INVISIBLE, activity.recordChronometer.getVisibility());
        // VideoFramesTask found no clip on the host and restarted the camera
        waitFor(() -> !activity.recordingActive.get());
        // A different Camera object shows the camera was released and opened again.
        assertNotSame(camera, activity.camera);
        assertTrue(shadowOf(activity.camera).isPreviewing());
    }

    /** a recorder error ends the clip and brings the preview back */
    @Test
    public void recorderErrorEndsTheClip() throws InterruptedException {
        start(null);
        ShadowMediaRecorder recorder = record();
        // Sends an unknown-error report through the recorder's error listener.
        recorder.getErrorListener().onError(activity.mediaRecorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        idle();
        assertFalse(activity.recording);
        // The error path hides the chronometer at once, with no 800 ms wait, and restarts the
        // preview.
        assertEquals(View.INVISIBLE, activity.recordChronometer.getVisibility());
        assertTrue(shadowOf(activity.camera).isPreviewing());
    }

    @Test
    public void backWhileRecordingCancelsTheClip() throws InterruptedException {
        start(null);
        ShadowMediaRecorder recorder = record();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Back during recording cancels the clip instead of leaving the screen.
        activity.onBackPressed();
        idle();
        // The activity stays open; only the clip is cancelled.
        assertFalse(activity.isFinishing());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertFalse(activity.recordingActive.get());
        assertEquals(View.INVISIBLE, activity.recordChronometer.getVisibility());
        assertTrue(activity.findViewById(R.id.Capture_Btn_Album).isEnabled());
        assertTrue(shadowOf(activity.camera).isPreviewing());
        // No dialog and no started activity: the clip was dropped, not processed.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** decoded frames in ImageManager: VideoFramesTask's end opens the editor on them */
    @Test
    public void decodedFramesGoToTheEditor() {
        start(null);
        // Six 640x480 landscape frames, each a single flat colour, go into the store with
        // orientation 0.
        ImageManager.init(0);
        ImageManager.alloc(6);
        int[] pixels = new int[640 * 480];
        for (int i = 0; i < 6; i++) {
            Arrays.fill(pixels, 0xFF102030 * (i + 1));
            ImageManager.addImageRgba(i, pixels, 640, 480);
        }
        ImageManager.endAddFrames(6);
        // FrameCount below carries this value, not the six stored frames.
        activity.frameCount = 5;
        activity.antishakeApplied = false;
        // Set as a running task leaves it; onPostExecute clears it.
        activity.recordingActive.set(true);
        // onPostExecute is called directly on the test thread, with no background decode before
        // it.
        new VideoFramesTask(activity).onPostExecute(null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1 marks the hand-over to the editor, which the result at the end answers.
        assertEquals(1, started.requestCode);
        Intent intent = started.intent;
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra("FrameCount", 0));
        // Orientation 0 frames of 640x480 reach the editor as 480 wide by 640 high, turned
        // upright.
        assertEquals(480, intent.getIntExtra("FrameWidth", 0));
        assertEquals(640, intent.getIntExtra("FrameHeight", 0));
        assertEquals(600, intent.getIntExtra("FrameDelay", 0));
        assertFalse(intent.getBooleanExtra("AntishakeApplied", true));
        assertTrue(intent.getBooleanExtra("FrameBrightnessOK", false));
        assertFalse(intent.getBooleanExtra("Canceled", true));
        assertFalse(activity.recordingActive.get());
        // The editor must start from this intent and the stored frames without finishing straight
        // away.
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        assertFalse(editor.isFinishing());
        shadowOf(activity).receiveResult(intent, android.app.Activity.RESULT_OK, null);
        // The editor's result resets frameCount to 0.
        assertEquals(0, activity.frameCount);
    }

    /** processing that failed (one frame decoded) while the screen was paused opens no editor */
    @Test
    public void cancelledProcessingOpensNoEditor() {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        activity = controller.pause().get(); // the camera is let go
        activity.frameCount = 1;
        activity.cancelRequested.set(true);
        activity.recordingActive.set(true);
        new VideoFramesTask(activity).onPostExecute(null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // recordingActive is cleared even though nothing starts.
        assertFalse(activity.recordingActive.get());
    }

    /** back from another screen: the camera screen starts again with one crop overlay */
    @Test
    public void restartKeepsOneCropOverlay() {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        // A full pause, stop, restart and resume cycle, after which the count below allows exactly
        // one overlay.
        controller.pause().stop().restart().resume();
        idle();
        ViewGroup middle = controller.get().findViewById(R.id.Capture_MiddleArea_Layout);
        int overlays = 0;
        for (int i = 0; i < middle.getChildCount(); i++) {
            overlays += middle.getChildAt(i) instanceof CropOverlayView ? 1 : 0;
        }
        assertEquals(1, overlays);
    }

    @Test
    public void switchCameraReopensTheOtherCamera() {
        start(null);
        click(R.id.Capture_Btn_SwitchCamera);
        // getLastOpenedCameraId shows which camera the switch opened: 1, the front one.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(activity.camera).isPreviewing());
        // The front camera shows the camera-state image and disables flash; switching back hides
        // the image and enables flash again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Capture_Img_CameraState).getVisibility());
        assertFalse(activity.findViewById(R.id.Capture_Btn_Flash).isEnabled());
        click(R.id.Capture_Btn_SwitchCamera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.GONE, activity.findViewById(R.id.Capture_Img_CameraState).getVisibility());
        assertTrue(activity.findViewById(R.id.Capture_Btn_Flash).isEnabled());
    }

    @Test
    public void flashLightsTheTorchWhileRecording() throws InterruptedException {
        start(null);
        click(R.id.Capture_Btn_Flash);
        assertTrue(activity.flashOn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Capture_Img_FlashState).getVisibility());
        record();
        // Recording with flash on sets torch mode, and cancelling with back turns it off again.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.camera.getParameters().getFlashMode());
        activity.onBackPressed();
        idle();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.camera.getParameters().getFlashMode());
        click(R.id.Capture_Btn_Flash);
        assertFalse(activity.flashOn);
        assertEquals(View.GONE, activity.findViewById(R.id.Capture_Img_FlashState).getVisibility());
    }

    /** the time button and a long press on the preview switch between 3 s and 5 s */
    @Test
    public void recordTimeTogglesByButtonAndLongPress() {
        start(null);
        // A bare ACTION_DOWN: the time button reacts on touch down, and the gesture view counts a
        // long press once the timeout passes with no up event.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        activity.findViewById(R.id.Capture_Btn_Timing).dispatchTouchEvent(down);
        // One touch changes the default 3000 ms to 5000 ms.
        assertEquals(5000, activity.recordLimitMs);
        assertEquals("Record time set to 5 seconds", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.Capture_View_GestureListener).dispatchTouchEvent(down);
        // Advancing past the long-press timeout fires the long press, which switches 5000 back to
        // 3000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertEquals(3000, activity.recordLimitMs);
        // Each change is reported as a toast in whole seconds.
        assertEquals("Record time set to 3 seconds", ShadowToast.getTextOfLatestToast());
    }

    /** More shows its panel; Album closes it and opens the album with the help flag */
    @Test
    public void morePanelAndAlbum() {
        // ShowHelp is passed on to the album intent below.
        start(new Intent().putExtra("ShowHelp", true));
        View panel = activity.findViewById(R.id.Capture_More_Layout_Main);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        click(R.id.Capture_Btn_More);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Opening More also shows the current record time as a toast.
        assertEquals("Record time set to 3 seconds", ShadowToast.getTextOfLatestToast());
        click(R.id.Capture_Btn_Album);
        // Album closes the More panel before it starts the album.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertTrue(album.getBooleanExtra("ShowHelp", false));
    }

    private TextView helpPage() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Help pages are TextViews added as the last child of the content view; null means no page
        // is showing.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof TextView ? (TextView) last : null;
    }

    @Test
    public void helpShowsOnFirstStartAndFromTheHelpButton() {
        start(new Intent().putExtra("ShowHelp", true));
        SurfaceHolder surface = holder();
        // Calls surfaceCreated on every registered surface callback, the event that brings up the
        // first-start introduction page.
        for (SurfaceHolder.Callback callback : holder().getCallbacks()) callback.surfaceCreated(surface);
        assertEquals(activity.getString(R.string.help_introduction), helpPage().getText().toString());
        click(R.id.Capture_Btn_Help);
        // The Help button shows the capture page in place of the introduction.
        assertEquals(activity.getString(R.string.help_capture), helpPage().getText().toString());
        // Tapping the page closes it.
        helpPage().performClick();
        assertNull(helpPage());
        // closing the page switched the button off, so the next tap shows the page again
        click(R.id.Capture_Btn_Help);
        assertNotNull(helpPage());
    }

    /** our page opens its address; latest page asks the server: no page yet, then the newest page */
    @Test
    public void latestAndOurPageButtons() throws Exception {
        // The server runs for the whole test and is stopped in finally, even when an assert fails.
        AccountServer server = new AccountServer(0);
        server.start();
        try {
            // Set before start, so the screen's requests go to this server.
            AppPaths.serverUrl = "http://localhost:" + server.getPort() + "/";
            start(null);
            click(R.id.Capture_Btn_OurImage);
            Intent ours = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, ours.getAction());
            // Our page opens AppPaths.ourImageUrl with ACTION_VIEW, without asking the server.
            assertEquals(AppPaths.ourImageUrl, ours.getDataString());
            click(R.id.Capture_Btn_LatestImage);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // With no page on the server yet, the latest-page request ends in this failure alert.
            assertEquals("Get latest fotodanz page failed!",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            AccountHelper registration = new AccountHelper();
            // A completed registration through AccountHelper gives the server a page, numbered 0,
            // to return.
            registration.register("ann@example.com", "secret12", "ann@example.com", "ann", "Ann", "Lee", "1", "18-22", "NZ");
            waitFor(() -> registration.getStatus() != 2);
            click(R.id.Capture_Btn_LatestImage);
            // peek leaves the intent queued for the getNext call below.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent latest = shadowOf(activity).getNextStartedActivity();
            // The latest page opens in an explicitly named browser package rather than through a
            // chooser.
            assertEquals("com.android.browser", latest.getComponent().getPackageName());
            // The newest page's address is the server URL followed by page/0.
            assertEquals(AppPaths.serverUrl + "page/0", latest.getDataString());
        } finally {
            server.stop();
        }
    }
}
