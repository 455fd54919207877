/*
 * Drives the editor under Robolectric on frames the tests write into ImageManager themselves, then
 * checks what the editor shows, stores and hands on to the preview. Each test opens the activity
 * with an intent like the capture's and mostly waits for the progress dialog to close first. Touch
 * input is fed as synthetic MotionEvents in view coordinates, scaled by the view's own scale.
 * Timers and background work run in real time, so waits poll the main looper rather than advance a
 * fake clock. A delay of 100000 ms keeps playback still for a whole test.
 */
package com.application.fotodanz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.application.common.ImageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * The editor on frames put into ImageManager as the capture does: playing, the anti-shake check,
 * painting, erasing, the still frame, going on to the preview and coming back.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * one opaque colour per frame the editor is told about; the extra frame reuses COLORS[0]
     * through i % 3
     */
    private static final int[] COLORS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};

    /**
     * three 640x480 frames (and the one the capture leaves out) put in as the capture does: solid
     * colours or, with a shift, a white square moved by it from frame to frame on black
     */
    private static void putFrames(int shift) {
        // the full load, init, alloc, add, end sequence runs on every call, so each test starts
        // from a fresh set of four frames
        ImageManager.load();
        ImageManager.init(0);
        ImageManager.alloc(COLORS.length + 1);
        int[] pixels = new int[640 * 480];
        for (int i = 0; i <= COLORS.length; i++) {
            Arrays.fill(pixels, shift == 0 ? COLORS[i % COLORS.length] : 0xFF000000);
            for (int y = 150; shift > 0 && y < 300; y++) {
                // rows 150 to 299 and columns 200 + shift * i up to 300 + shift * i, so with shift
                // 6 the square in frame 1 covers x 206 to 305; -1 is opaque white
                Arrays.fill(pixels, y * 640 + 200 + shift * i, y * 640 + 300 + shift * i, -1);
            }
            ImageManager.addImageRgba(i, pixels, 640, 480);
        }
        ImageManager.endAddFrames(COLORS.length + 1);
    }

    /**
     * FrameCount is 3 although four frames were added, and brightness is passed as OK and the
     * capture as not cancelled, so only the anti-shake flags and the delay vary between tests
     */
    private static EditActivity open(boolean antishakeRequired, boolean antishakeApplied,
            int delay) {
        Intent intent = new Intent().putExtra("FrameCount", COLORS.length)
                .putExtra("FrameDelay", delay).putExtra("AntishakeRequired", antishakeRequired)
                .putExtra("AntishakeApplied", antishakeApplied).putExtra("FrameBrightnessOK", true)
                .putExtra("Canceled", false);
        // setup() takes the activity through create, start and resume, so the check dialog and
        // playback are already under way on return
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    /**
     * solid frames and anti-shake already applied, so there is no shake warning and only the
     * check's progress dialog to wait for
     */
    private static EditActivity open(int delay) {
        putFrames(0);
        return open(false, true, delay);
    }

    /** pixels that differ between the display frames 0 and 1 */
    private static int shake() {
        // buffers are filled as 480 * 640 ints; equal sizes make the count independent of row
        // order
        int[] first = new int[480 * 640];
        int[] second = new int[480 * 640];
        ImageManager.getDisplayBuffer(0, first);
        ImageManager.getDisplayBuffer(1, second);
        int n = 0;
        for (int i = 0; i < first.length; i++) {
            n += first[i] != second[i] ? 1 : 0;
        }
        return n;
    }

    /** idles the main looper until the condition holds (background work and timers are real) */
    private static boolean idleUntil(java.util.function.BooleanSupplier done) {
        // at most 1000 rounds of 10 ms, about ten seconds, before giving up; the final check lets
        // a condition that turns true on the last round still pass
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // an interrupt fails the test at once instead of being swallowed
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    private static EditActivity checked(EditActivity a) {
        // the anti-shake check runs behind progressDialog, so strokes and clicks before it closes
        // would race with it
        assertTrue(idleUntil(() -> !a.progressDialog.isShowing()));
        return a;
    }

    private static void touch(EditView v, int action, long down, long at, float x, float y) {
        // metaState 0; the event is recycled after dispatch, since the view has handled it
        // synchronously by then
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** a closed stroke through the view points (x, y) pairs */
    private static void paint(EditView v, float... xy) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, t, t, xy[0], xy[1]);
        // moves are spaced 5 ms per array index, so four points give moves at t+10, t+20 and t+30
        // and the up at t+40 on the last point
        for (int i = 2; i < xy.length; i += 2) {
            touch(v, MotionEvent.ACTION_MOVE, t, t + 5 * i, xy[i], xy[i + 1]);
        }
        touch(v, MotionEvent.ACTION_UP, t, t + 5 * xy.length, xy[xy.length - 2], xy[xy.length - 1]);
    }

    private static void doubleTap(EditView v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, t, t, x, y);
        // the second down comes 150 ms after the first and 100 ms after the first up, close enough
        // for the pair to count as one double tap
        touch(v, MotionEvent.ACTION_UP, t, t + 50, x, y);
        touch(v, MotionEvent.ACTION_DOWN, t + 150, t + 150, x, y);
        touch(v, MotionEvent.ACTION_UP, t + 150, t + 200, x, y);
    }

    private static Intent next(EditActivity a) {
        a.findViewById(R.id.Edit_Btn_Next).performClick();
        // null when the click started nothing, as when the editor asks for confirmation first
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    @Test
    public void playsTheFramesAtTheFrameDelay() {
        EditActivity a = checked(open(150));
        // getPixel takes x then y; any pixel of a solid frame shows that frame's colour, so the
        // first value may be any of the three
        int shown = a.editView.frame.getPixel(240, 320);
        assertTrue(shown == COLORS[0] || shown == COLORS[1] || shown == COLORS[2]);
        // with a 150 ms delay the colour changes within the ten second wait only if playback is
        // advancing
        assertTrue(idleUntil(() -> a.editView.frame.getPixel(240, 320) != shown));
        EditActivity.pauseEditing(a);
    }

    @Test
    public void antiShakeCheckWarnsAndSteadiesTheFrames() {
        putFrames(6);
        // measured before open, since the check may rewrite the display buffers it compares
        int before = shake();
        // shift 6 with anti-shake required and not applied yet makes the check run, warn and
        // steady the frames
        checked(open(true, false, 100000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Too much motion detected."));
        assertTrue(shake() < before);
    }

    @Test
    public void shakeTooLargeToSteadyWarnsAfterTheCheck() {
        // a 20 px step per frame is more than the check steadies, so only the warning is expected
        putFrames(20);
        checked(open(true, true, 100000));
        assertEquals("Too much motion detected.\nAnti-shake is NOT applied.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnTheCheckDialogCancelsItAndKeepsEditing() {
        putFrames(6);
        EditActivity a = open(true, true, 150);
        // back is sent to the dialog itself, so the activity must both stay open and go on playing
        a.progressDialog.onBackPressed();
        assertFalse(a.progressDialog.isShowing());
        assertFalse(a.isFinishing());
        int shown = a.currentFrame;
        assertTrue(idleUntil(() -> a.currentFrame != shown));
        EditActivity.pauseEditing(a);
    }

    @Test
    public void paintedStrokeReachesThePreviewAsOneRegion() {
        EditActivity a = checked(open(100000));
        EditView v = a.editView;
        float s = v.scale;
        // with the assertions below, view points 100.5 and 200.5 become 70 and 170 across and 60
        // and 160 down, so the frame area sits 30 across and 40 down and the half pixel is rounded
        // down
        paint(v, 100.5f * s, 100.5f * s, 200.5f * s, 100.5f * s, 200.5f * s, 200.5f * s,
                100.5f * s, 200.5f * s);
        Intent preview = next(a);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("SelectionAreasCount", 0));
        short[] x = preview.getShortArrayExtra("SelectionPointsX_0");
        short[] y = preview.getShortArrayExtra("SelectionPointsY_0");
        // bitmap pixels relative to the frame area's left/top
        assertArrayEquals(new short[] {70, 170, 170, 70}, x);
        assertArrayEquals(new short[] {60, 60, 160, 160}, y);
        // 0 because a region was drawn; compare the confirmation case, where it is 1
        assertEquals(0, preview.getIntExtra("FullFrame", -1));
        assertEquals(COLORS.length, preview.getIntExtra("FrameCount", 0));
    }

    @Test
    public void strokePointsSnapOnlyNearTheFrameEdges() {
        EditActivity a = checked(open(100000));
        EditView v = a.editView;
        float s = v.scale;
        // 10 px inside the left edge snaps onto it, 36 px inside the right edge stays
        paint(v, (v.left + 10.5f) * s, 100.5f * s, (v.right - 35.5f) * s, 100.5f * s,
                (v.right - 35.5f) * s, 200.5f * s);
        // the first stored stroke holds x values per point in frame pixels; only three points are
        // painted here
        short[] x = (short[]) v.strokesX.get(0);
        assertEquals(1, x[0]);
        // (right - left) - 35.5 is stored rounded down to width - 36, while the snapped left point
        // becomes 1 rather than 0
        assertEquals(v.right - v.left - 36, x[1]);
    }

    @Test
    public void doubleTapErasesTheRegionUnderTheFinger() {
        EditActivity a = checked(open(100000));
        EditView v = a.editView;
        float s = v.scale;
        // two disjoint squares, 100 to 200 and 300 to 380, so the tap at 190.5 falls inside only
        // the first
        paint(v, 100.5f * s, 100.5f * s, 200.5f * s, 100.5f * s, 200.5f * s, 200.5f * s,
                100.5f * s, 200.5f * s);
        paint(v, 300.5f * s, 300.5f * s, 380.5f * s, 300.5f * s, 380.5f * s, 380.5f * s,
                300.5f * s, 380.5f * s);
        assertEquals(2, v.pathCount);
        doubleTap(v, 190.5f * s, 190.5f * s);
        assertEquals(1, v.pathCount);
        // the stroke left is the second square, whose first x is 300 - 30 = 270
        assertEquals(270, ((short[]) v.strokesX.get(0))[0]);
    }

    @Test
    public void longPressPicksTheShownFrameAsStill() {
        EditActivity a = checked(open(100000));
        // the first tick at once, the next one far away
        assertTrue(idleUntil(() -> a.currentFrame == 1));
        EditView v = a.editView;
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, t, t, 50, 50);
        // the looper is idled past the long-press timeout while the finger is still down, so the
        // long-press callback fires before the up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration
                .getLongPressTimeout() + 100));
        touch(v, MotionEvent.ACTION_UP, t, t + 1000, 50, 50);
        // a long press adds no stroke of its own
        assertEquals(0, v.pathCount);
        // unscaled points are enough here; a region must exist or Next asks first instead of
        // starting the preview
        paint(v, 100, 100, 150, 100, 150, 150);
        // frame 1 was on screen during the long press, and it is what the preview receives as the
        // still frame
        assertEquals(1, next(a).getIntExtra("RefFrameIndex", -1));
    }

    @Test
    public void goingOnWithNoRegionAsksFirst() {
        EditActivity a = checked(open(100000));
        // with no region Next starts nothing and shows an alert instead
        assertNull(next(a));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the positive button's handler runs through the looper before the preview starts
        shadowOf(Looper.getMainLooper()).idle();
        Intent preview = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(0, preview.getIntExtra("SelectionAreasCount", -1));
        assertEquals(1, preview.getIntExtra("FullFrame", -1));
    }

    @Test
    public void cancelInThePreviewClosesTheEditorBackKeepsIt() {
        EditActivity a = checked(open(100000));
        paint(a.editView, 100, 100, 150, 100, 150, 150);
        Intent preview = next(a);
        // receiving the intent that next() returned matches the request code the editor used;
        // RESULT_CANCELED keeps the editor open
        shadowOf(a).receiveResult(preview, Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());
        // only result code 2 closes the editor
        shadowOf(a).receiveResult(preview, 2, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void finishBroadcastClosesTheEditor() {
        EditActivity a = checked(open(100000));
        // the local broadcast is delivered on the main looper, hence the idle before the check
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("FinishEditActivity"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
