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

    private static final int[] COLORS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};

    /** three solid frames (and the one the capture leaves out); the editor opened on them */
    private EditActivity open(boolean antishakeRequired, boolean antishakeApplied, int delay) {
        ImageManager.load();
        ImageManager.init(0);
        ImageManager.alloc(COLORS.length + 1);
        int[] pixels = new int[64 * 48];
        for (int i = 0; i <= COLORS.length; i++) {
            Arrays.fill(pixels, COLORS[i % COLORS.length]);
            ImageManager.addImageRgba(i, pixels, 64, 48);
        }
        ImageManager.endAddFrames(COLORS.length + 1);
        Intent intent = new Intent().putExtra("FrameCount", COLORS.length)
                .putExtra("FrameDelay", delay).putExtra("AntishakeRequired", antishakeRequired)
                .putExtra("AntishakeApplied", antishakeApplied).putExtra("FrameBrightnessOK", true)
                .putExtra("Canceled", false);
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    /** idles the main looper until the condition holds (background work and timers are real) */
    private static boolean idleUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    private static EditActivity checked(EditActivity a) {
        assertTrue(idleUntil(() -> !a.progressDialog.isShowing()));
        return a;
    }

    private static void touch(EditView v, int action, long down, long at, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** a closed stroke through the view points (x, y) pairs */
    private static void paint(EditView v, float... xy) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, t, t, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(v, MotionEvent.ACTION_MOVE, t, t + 5 * i, xy[i], xy[i + 1]);
        }
        touch(v, MotionEvent.ACTION_UP, t, t + 5 * xy.length, xy[xy.length - 2], xy[xy.length - 1]);
    }

    private static void doubleTap(EditView v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, t, t, x, y);
        touch(v, MotionEvent.ACTION_UP, t, t + 50, x, y);
        touch(v, MotionEvent.ACTION_DOWN, t + 150, t + 150, x, y);
        touch(v, MotionEvent.ACTION_UP, t + 150, t + 200, x, y);
    }

    private static Intent next(EditActivity a) {
        a.findViewById(R.id.Edit_Btn_Next).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    @Test
    public void playsTheFramesAtTheFrameDelay() {
        EditActivity a = checked(open(false, true, 20));
        int shown = a.editView.frame.getPixel(240, 320);
        assertTrue(shown == COLORS[0] || shown == COLORS[1] || shown == COLORS[2]);
        assertTrue(idleUntil(() -> a.editView.frame.getPixel(240, 320) != shown));
    }

    @Test
    public void antiShakeCheckWarnsAndEndsWithTheDialog() {
        EditActivity a = open(true, false, 20);
        assertTrue(a.progressDialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Too much motion detected."));
        checked(a);
    }

    @Test
    public void backOnTheCheckDialogCancelsItAndKeepsEditing() {
        EditActivity a = open(true, true, 20);
        a.progressDialog.onBackPressed();
        assertFalse(a.progressDialog.isShowing());
        assertFalse(a.isFinishing());
        int shown = a.currentFrame;
        assertTrue(idleUntil(() -> a.currentFrame != shown));
    }

    @Test
    public void paintedStrokeReachesThePreviewAsOneRegion() {
        EditActivity a = checked(open(false, true, 100000));
        EditView v = a.editView;
        float s = v.scale;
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
        assertEquals(0, preview.getIntExtra("FullFrame", -1));
        assertEquals(COLORS.length, preview.getIntExtra("FrameCount", 0));
    }

    @Test
    public void doubleTapErasesTheRegionUnderTheFinger() {
        EditActivity a = checked(open(false, true, 100000));
        EditView v = a.editView;
        float s = v.scale;
        paint(v, 100.5f * s, 100.5f * s, 200.5f * s, 100.5f * s, 200.5f * s, 200.5f * s,
                100.5f * s, 200.5f * s);
        paint(v, 300.5f * s, 300.5f * s, 380.5f * s, 300.5f * s, 380.5f * s, 380.5f * s,
                300.5f * s, 380.5f * s);
        assertEquals(2, v.pathCount);
        doubleTap(v, 150 * s, 150 * s);
        assertEquals(1, v.pathCount);
        assertEquals(270, ((short[]) v.strokesX.get(0))[0]);
    }

    @Test
    public void longPressPicksTheShownFrameAsStill() {
        EditActivity a = checked(open(false, true, 100000));
        // the first tick at once, the next one far away
        assertTrue(idleUntil(() -> a.currentFrame == 1));
        EditView v = a.editView;
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, t, t, 50, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration
                .getLongPressTimeout() + 100));
        touch(v, MotionEvent.ACTION_UP, t, t + 1000, 50, 50);
        assertEquals(0, v.pathCount);
        paint(v, 100, 100, 150, 100, 150, 150);
        assertEquals(1, next(a).getIntExtra("RefFrameIndex", -1));
    }

    @Test
    public void goingOnWithNoRegionAsksFirst() {
        EditActivity a = checked(open(false, true, 100000));
        assertNull(next(a));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent preview = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(0, preview.getIntExtra("SelectionAreasCount", -1));
        assertEquals(1, preview.getIntExtra("FullFrame", -1));
    }

    @Test
    public void cancelInThePreviewClosesTheEditorBackKeepsIt() {
        EditActivity a = checked(open(false, true, 100000));
        paint(a.editView, 100, 100, 150, 100, 150, 150);
        Intent preview = next(a);
        shadowOf(a).receiveResult(preview, Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(preview, 2, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void finishBroadcastClosesTheEditor() {
        EditActivity a = checked(open(false, true, 100000));
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("FinishEditActivity"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
