/*
 * Drives PreviewActivity under Robolectric on frames written straight into ImageManager, then
 * checks what its player shows and what it writes to the work and output folders. Each test calls
 * open, which fills ImageManager with solid-colour frames and waits until save is enabled and the
 * animation plays. Helpers then read the player's current bitmap to name frames by colour, sample
 * the direction of each frame change over two seconds, and look for the white mark. Rendering,
 * decoding and the player's timer run on real threads, so every wait polls through waitFor, which
 * also idles the main looper. Each test gets fresh temporary work and output folders, and
 * purchases are cleared after it, so tests share no files or ownership.
 */
package com.application.fotodanz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.common.APNGDecoder;
import com.application.common.AppPaths;
import com.application.common.ImageManager;
import com.application.common.LoopConstants;
import com.application.billing.BillingStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The preview on frames put into ImageManager as the editor leaves them: rendering and playing,
 * loop modes, filters from the wheels and the gallery, the premium lock, save, cancel and help.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /**
     * Five distinct opaque colours, one per frame. frame() maps the centre pixel back to its index
     * in this array, so the colours must all differ. None may be white or grey, or marked() and
     * isGrey() would mistake a plain frame for the mark or for a filtered one.
     */
    private static final int[] COLORS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // The trailing separator is needed because paths are built by plain concatenation, as in
        // AppPaths.workDir + a.fileName.
        AppPaths.workDir = tmp.newFolder("work").getPath() + File.separator;
        AppPaths.outputDir = tmp.newFolder("album").getPath() + File.separator;
    }

    @After
    public void tearDown() {
        // Clears what a test marked as owned, so a purchase made in one test cannot unlock the
        // premium filters in the next.
        BillingStore.setOwned();
    }

    /** solid frames (and the one the capture leaves out), the whole area painted; the preview opened and its animation rendered */
    private PreviewActivity open(boolean gif, boolean showHelp) {
        // The calls run in this order: load, init(0), then alloc for COLORS.length + 1 slots. That
        // is one more than the FrameCount passed in the intent, because the capture keeps an extra
        // frame that the preview leaves out.
        ImageManager.load();
        ImageManager.init(0);
        ImageManager.alloc(COLORS.length + 1);
        int[] pixels = new int[64 * 48];
        // i runs from 0 to COLORS.length inclusive, so six frames are added, and the sixth reuses
        // the first colour through i % COLORS.length.
        for (int i = 0; i <= COLORS.length; i++) {
            Arrays.fill(pixels, COLORS[i % COLORS.length]);
            ImageManager.addImageRgba(i, pixels, 64, 48);
        }
        // The count must match the alloc above, or the extra frame would not be among the stored
        // frames.
        ImageManager.endAddFrames(COLORS.length + 1);
        ImageManager.setRefFrame(0);
        // FrameCount is 5, not 6, and FrameDelay 150 sets the pace that steps() samples. The
        // single selection polygon's corners span 0 to 2000 on both axes, so the whole frame
        // animates. FullFrame is 1 only for a gif-style open.
        Intent intent = new Intent().putExtra("FrameCount", COLORS.length).putExtra("FrameDelay", 150)
                .putExtra("RefFrameIndex", 0).putExtra("SelectionAreasCount", 1)
                .putExtra("SelectionPointsX_0", new short[] {0, 2000, 2000, 0})
                .putExtra("SelectionPointsY_0", new short[] {0, 0, 2000, 2000})
                .putExtra("FullFrame", gif ? 1 : 0).putExtra("ShowHelp", showHelp);
        // setup() runs create, start and resume, which starts the render on a background thread.
        PreviewActivity a = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // Save is enabled only after the render ends, and until then the player shows the still
        // display frame. The test therefore waits for both conditions.
        assertTrue(waitFor(() -> a.saveButton.isEnabled() && animating(a)));
        return a;
    }

    /** idles the main looper until the condition holds (tasks, decoding and the player's timer run on real threads) */
    private static boolean waitFor(BooleanSupplier done) {
        // This makes up to 1000 rounds of about 20 ms each. SystemClock.sleep advances
        // Robolectric's clock so delayed main-thread messages fall due, and Thread.sleep gives the
        // real worker threads time to run. The final check is returned so that the caller's
        // assertTrue fails on a timeout.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            SystemClock.sleep(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    /** the player shows the rendered animation, not the still display frame */
    private static boolean animating(PreviewActivity a) {
        // getDisplayProperties fills four ints, and this test treats entry 2 as the still frame's
        // width. A current bitmap of a different width therefore means the rendered animation is
        // showing.
        int[] display = new int[4];
        ImageManager.getDisplayProperties(display);
        return !a.paused && a.player.getCurrentBitmap().getWidth() != display[2];
    }

    private static int center(PreviewActivity a) {
        Bitmap b = a.player.getCurrentBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static boolean isGrey(int c) {
        // True for an opaque pixel whose red, green and blue are equal. For example, 0xFF808080
        // passes, but 0xFFFF0000 fails because its red is 255 and its blue is 0.
        return c >>> 24 == 255 && ((c >> 16) & 255) == (c & 255) && ((c >> 8) & 255) == (c & 255);
    }

    /** index of the frame the player shows, by its colour */
    private static int frame(PreviewActivity a) {
        // Returns -1 for any colour outside COLORS, such as a filtered frame or the mark.
        int c = center(a);
        for (int i = 0; i < COLORS.length; i++) {
            if (c == COLORS[i]) {
                return i;
            }
        }
        return -1;
    }

    /** the steps between the frames shown in two seconds (+1 forward, -1 back; a late sample may miss a frame) */
    private static List<Integer> steps(PreviewActivity a) throws InterruptedException {
        List<Integer> steps = new ArrayList<>();
        int last = frame(a);
        // Samples about every 2 ms for two seconds. At 150 ms per frame that is about 13 frame
        // changes, which is why callers expect at least COLORS.length steps.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(2)) {
            int f = frame(a);
            // Unknown colours are skipped, and so is a sample equal to the last frame, so only
            // real frame changes count.
            if (f >= 0 && f != last) {
                // Wraps the difference into 0..4, then turns values above 2 into negative steps.
                // From frame 0 to 4, d = (4 - 0 + 5) % 5 = 4 > 2, giving -1. From 4 to 0, d = 1,
                // giving +1. A skipped frame shows as +2 or -2.
                int d = (f - last + COLORS.length) % COLORS.length;
                steps.add(d > COLORS.length / 2 ? d - COLORS.length : d);
                last = f;
            }
        }
        return steps;
    }

    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Down and up are at x 10, 50 ms apart. With fromY equal to toY this acts as a tap, which
        // the tests use on the player. A 100-pixel vertical drag is what the tests use to turn a
        // wheel by one item.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, toY, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** runs the action and waits until the animation that it starts is rendered (its progress dialog shown and closed) */
    private static void render(Runnable action) {
        // The dialog is read before the action, so the wait needs a new dialog that has since
        // closed. If the action shows no progress dialog, waitFor runs out and the assertion
        // fails.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing()));
    }

    /** scrolls the filter gallery to the item and taps it */
    private static void tapGallery(PreviewActivity a, int position) {
        // The gallery lays out the item only after the looper runs, so the wait comes before the
        // click. performItemClick gets a null view and the position as id.
        a.filterGallery.setSelection(position);
        assertTrue(waitFor(() -> a.filterGallery.getLastVisiblePosition() >= position));
        a.filterGallery.performItemClick(null, position, position);
    }

    /** the pixels of the first frame of an animation file */
    private static int[] firstFrame(String path) {
        APNGDecoder decoder = new APNGDecoder();
        // init and open must both succeed before a frame can be read; destroy releases the decoder
        // after frame 0.
        assertTrue(decoder.init() && decoder.open(path));
        int[] pixels = decoder.getFrame(0).pixels;
        decoder.destroy();
        return pixels;
    }

    /** the DEMO mark is the only white in the test's renderings */
    private static boolean marked(int[] pixels) {
        // A single opaque white pixel anywhere is enough to count as marked.
        return Arrays.stream(pixels).anyMatch(p -> p == 0xFFFFFFFF);
    }

    private static int[] shown(PreviewActivity a) {
        Bitmap b = a.player.getCurrentBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // A row stride equal to the width packs the whole bitmap into the array with no gaps.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return pixels;
    }

    private static File[] saved() {
        // Lists the output folder that setUp created, so an empty array means nothing was saved.
        return new File(AppPaths.outputDir).listFiles();
    }

    @Test
    public void rendersTheEditedFramesAndPlaysThemFrameByFrame() throws Exception {
        PreviewActivity a = open(false, false);
        // The render is written into the work folder under the activity's fileName.
        assertTrue(new File(AppPaths.workDir + a.fileName).isFile());
        List<Integer> steps = steps(a);
        // Requires at least five changes in two seconds and at least one exact +1. Late samples
        // may show +2, which the next check still allows.
        assertTrue(steps.toString(), steps.size() >= COLORS.length && steps.contains(1));
        assertTrue(steps.toString(), steps.stream().allMatch(s -> s > 0));
    }

    @Test
    public void loopButtonStepsForwardYoyoReverseAndThePlayerFollows() throws Exception {
        PreviewActivity a = open(false, false);
        // Each click cycles the mode: FORWARD, then YOYO, then REVERSE, then back to FORWARD.
        assertEquals(LoopConstants.FORWARD, a.loopMode);
        a.loopButton.performClick();
        assertEquals(LoopConstants.YOYO, a.loopMode);
        List<Integer> steps = steps(a);
        // Across five frames, a yo-yo turns around every four steps, so two seconds show both
        // directions.
        assertTrue(steps.toString(), steps.contains(1) && steps.contains(-1));
        a.loopButton.performClick();
        assertEquals(LoopConstants.REVERSE, a.loopMode);
        steps = steps(a);
        assertTrue(steps.toString(), steps.size() >= COLORS.length && steps.stream().allMatch(s -> s < 0));
        // a new render from the wheels plays in the mode the button shows, and so does the next mode
        a.findViewById(R.id.Wheels_Btn_ShowWheels).performClick();
        assertTrue(waitFor(() -> !a.applyRunning.get()));
        drag(a.findViewById(R.id.Wheel_FilterMode), 100, 200); // --- -> Low
        assertTrue(waitFor(() -> !a.applyRunning.get()));
        // A tap on the player while the wheels are open closes them and renders a new file;
        // render() waits for its progress dialog.
        render(() -> drag(a.player, 100, 100));
        // This samples the centre right after the render, then waits until it is a frame colour
        // different from that sample, which shows the new file is playing.
        int still = center(a);
        assertTrue(waitFor(() -> frame(a) >= 0 && center(a) != still)); // the new file plays
        steps = steps(a);
        assertTrue(steps.toString(), steps.size() >= COLORS.length && steps.stream().allMatch(s -> s < 0));
        a.loopButton.performClick();
        assertEquals(LoopConstants.FORWARD, a.loopMode);
        steps = steps(a);
        assertTrue(steps.toString(), steps.size() >= COLORS.length && steps.stream().allMatch(s -> s > 0));
    }

    @Test
    public void filterFromTheWheelsIsPreviewedAndRenderedOnTap() {
        // Opened with FullFrame 1.
        PreviewActivity a = open(true, false);
        View panel = a.findViewById(R.id.Wheels_Layout_Panel);
        a.findViewById(R.id.Wheels_Btn_ShowWheels).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(waitFor(() -> !a.applyRunning.get()));
        drag(a.findViewById(R.id.Wheel_RegularFilter), 100, 200); // Normal -> B&W
        // One wheel step from the first item gives filter index 1.
        assertEquals(1, a.selectedFilter.get());
        assertTrue(waitFor(() -> !a.applyRunning.get()));
        // While the wheels preview a filter, the player stays paused.
        assertTrue(a.paused);
        drag(a.player, 100, 100); // tap to animate
        assertEquals(View.GONE, panel.getVisibility());
        // A grey centre means the B&W filter was applied to the animation, not just to the
        // preview.
        assertTrue(waitFor(() -> animating(a) && isGrey(center(a))));
    }

    @Test
    public void galleryFilterAndItsSettingsDialog() throws InterruptedException {
        PreviewActivity a = open(false, false);
        tapGallery(a, 0); // the two labels are no filters
        tapGallery(a, 7);
        assertEquals(2, a.galleryIndex);
        // Holding a.lock on the test thread blocks the render that needs it. The 20 short idles
        // let the tap be handled, and save must still be off. Once the block exits, the render
        // proceeds and the wait below succeeds.
        synchronized (a.lock) { // the render waits for the lock: until it ends, save stays off
            tapGallery(a, 6); // Vintage, the last regular filter
            for (int i = 0; i < 20; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(a.saveButton.isEnabled());
        }
        assertTrue(waitFor(() -> a.saveButton.isEnabled() && animating(a)));
        assertEquals(7, a.initialFilter);
        // This filter has no settings dialog, so the settings button stays disabled; the premium
        // filter tapped next enables it.
        assertFalse(a.settingsButton.isEnabled()); // a regular filter has no settings
        render(() -> tapGallery(a, 8)); // Soft
        assertEquals(8, a.currentFilter);
        assertEquals(8, a.initialPremium);
        assertTrue(a.settingsButton.isEnabled());
        // The dialog opens from the settings button. Picking the sepia effect and mode_4, then
        // pressing the positive button, re-renders the work file, so its first frame must change.
        a.settingsButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        a.filterOptions.findViewById(R.id.effect_sepia).performClick();
        a.filterOptions.findViewById(R.id.mode_4).performClick();
        int[] before = firstFrame(AppPaths.workDir + a.fileName);
        render(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()); // and rendered again
        assertFalse(Arrays.equals(before, firstFrame(AppPaths.workDir + a.fileName)));
        // kept for the next start
        PreviewActivity next = Robolectric.buildActivity(PreviewActivity.class).create().get();
        assertEquals(4, next.effectValues[8]);
        assertEquals(3, next.modeValues[8]);
    }

    @Test
    public void wheelsClosedByBackShowTheModeOfTheLastRender() {
        PreviewActivity a = open(false, false);
        View mode = a.findViewById(R.id.Wheel_FilterMode);
        a.findViewById(R.id.Wheels_Btn_ShowWheels).performClick();
        assertTrue(waitFor(() -> !a.applyRunning.get()));
        drag(mode, 100, 200); // --- -> Low
        assertTrue(waitFor(() -> !a.applyRunning.get()));
        render(() -> drag(a.player, 100, 100));
        a.findViewById(R.id.Wheels_Btn_ShowWheels).performClick();
        assertTrue(waitFor(() -> !a.applyRunning.get()));
        drag(mode, 100, 200); // Low -> Lower
        assertTrue(waitFor(() -> !a.applyRunning.get()));
        // Back with the wheels open drops the unrendered change (Low to Lower). The mode wheel and
        // selectedModeLow both return to item 1, the mode of the last render.
        a.onBackPressed();
        assertTrue(waitFor(() -> a.selectedModeLow.get() == 1)); // reset to the last render
        assertEquals(1, ((kankan.wheel.widget.WheelView) mode).getCurrentItem());
    }

    @Test
    public void lockedPremiumFilterOpensThePurchaseScreenAndAPurchaseSaves() throws Exception {
        PreviewActivity a = open(false, false);
        a.findViewById(R.id.Wheels_Btn_ShowWheels).performClick();
        assertTrue(waitFor(() -> !a.applyRunning.get()));
        // Dragging upward turns the premium wheel the other way, onto index 11.
        drag(a.findViewById(R.id.Wheel_PremiumFilter), 200, 100); // --- -> Sobel
        assertEquals(11, a.selectedPremium.get());
        assertTrue(waitFor(() -> !a.applyRunning.get()));
        // Nothing is owned, so save opens the purchase screen for request code 4 instead of
        // saving. The output folder stays empty, and the work file keeps the white mark.
        a.saveButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(4, started.requestCode);
        assertEquals(PurchaseActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, saved().length);
        assertTrue(marked(firstFrame(AppPaths.workDir + a.fileName)));

        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Ownership is set after the purchase screen's setup query has run, so only the buy that
        // follows finds the payment.
        BillingStore.setOwned("fotodanz_item_02"); // paid while the purchase screen is open
        // Clicks the second row's view to pick that item before buying.
        purchase.itemList.getAdapter().getView(1, null, purchase.itemList).performClick();
        purchase.buyButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        purchase.finish();
        // Hands the purchase screen's result code to the preview. With the item now owned, the
        // preview saves and finishes, and the saved file has no mark.
        shadowOf(a).receiveResult(started.intent, shadowOf(purchase).getResultCode(), null);
        assertTrue(waitFor(() -> a.isFinishing()));
        assertEquals(1, saved().length);
        assertFalse(marked(firstFrame(saved()[0].getPath())));
    }

    /** the cart opens the purchase screen, whose inventory query records what is owned, and back returns to the preview */
    private static void cartAndBack(PreviewActivity a) {
        // The cart starts the purchase screen for a result. Its setup and an idle run the
        // inventory query, then finishing hands the result code back to the preview.
        a.findViewById(R.id.Preview_Btn_Inapp).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        purchase.finish();
        shadowOf(a).receiveResult(started.intent, shadowOf(purchase).getResultCode(), null);
    }

    @Test
    public void anEarlierPurchaseFoundByTheCartRendersAndSavesWithoutTheMark() {
        PreviewActivity a = open(false, false);
        // Nothing is owned, so the preview keeps playing the same marked file.
        cartAndBack(a); // nothing owned: the same file again
        assertTrue(waitFor(() -> animating(a) && marked(shown(a))));
        BillingStore.setOwned("fotodanz_item_01");
        // Ownership is recorded before the cart opens, so the inventory query finds it and the
        // preview renders again, now without the mark.
        render(() -> cartAndBack(a));
        assertTrue(waitFor(() -> animating(a) && !marked(shown(a))));
        a.saveButton.performClick();
        assertTrue(waitFor(() -> a.isFinishing()));
        assertFalse(marked(firstFrame(saved()[0].getPath())));
    }

    @Test
    public void saveBakesTheLoopModeIntoFdDateGifAndOpensTheAlbum() {
        PreviewActivity a = open(false, false);
        String work = AppPaths.workDir + a.fileName;
        // One click switches to yo-yo, and save bakes that into the frames. Five frames played 0
        // to 4, then 3 down to 1, give 2 * 5 - 2 = 8 frames.
        a.loopButton.performClick(); // yo-yo
        a.saveButton.performClick();
        assertTrue(waitFor(() -> a.isFinishing()));
        File[] files = saved();
        assertEquals(1, files.length);
        // The name is FD, eight digits, an underscore, six digits and .gif, and the work file must
        // be gone after the save.
        assertTrue(files[0].getName(), files[0].getName().matches("FD\\d{8}_\\d{6}\\.gif"));
        assertFalse(new File(work).exists());
        APNGDecoder decoder = new APNGDecoder();
        assertTrue(decoder.init() && decoder.open(files[0].getPath()));
        assertEquals(2 * COLORS.length - 2, decoder.getFramesCount());
        decoder.destroy();
        // After saving, the preview starts AlbumActivity.
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
    }

    @Test
    public void cancelAndBackDeleteTheRenderingAndReturnToTheEditor() {
        PreviewActivity back = open(false, false);
        File work = new File(AppPaths.workDir + back.fileName);
        back.findViewById(R.id.Wheels_Btn_ShowWheels).performClick();
        // The first back only closes the wheels and restarts playback; the activity must not be
        // finishing.
        back.onBackPressed(); // closes the wheels only
        assertEquals(View.GONE, back.findViewById(R.id.Wheels_Layout_Panel).getVisibility());
        assertTrue(waitFor(() -> !back.applyRunning.get() && animating(back))); // plays again
        assertFalse(back.isFinishing());
        // A second back deletes the work file and returns RESULT_CANCELED.
        back.onBackPressed();
        assertFalse(work.exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());

        PreviewActivity cancel = open(false, false);
        work = new File(AppPaths.workDir + cancel.fileName);
        // Cancel also deletes the work file, but returns result code 2 and finishes.
        cancel.cancelButton.performClick();
        assertFalse(work.exists());
        assertEquals(2, shadowOf(cancel).getResultCode());
        assertTrue(cancel.isFinishing());
    }

    @Test
    public void helpShowsOnFirstUseAndClosesOnTap() {
        // With ShowHelp true, the help text view is added as the last child of the content view.
        PreviewActivity a = open(false, true);
        ViewGroup content = a.findViewById(android.R.id.content);
        View help = content.getChildAt(content.getChildCount() - 1);
        assertEquals(a.getString(R.string.help_preview), ((TextView) help).getText().toString());
        // Tapping the help view removes it from its parent and sets the help button's image to
        // help_btn_up.
        help.performClick();
        assertNull(help.getParent());
        assertEquals(R.drawable.help_btn_up, shadowOf(((android.widget.ImageButton) a.findViewById(R.id.Help_Button)).getDrawable()).getCreatedFromResId());
    }
}
