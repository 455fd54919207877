/*
 * Runs on the UI thread with a Timer whose EditTimerTask fires every frameDelay ms, each tick
 * being refreshEditView. The frames live in native memory behind ImageManager and are copied into
 * one bitmap that EditView shows. onCreate reads the capture extras, shows a progress dialog and
 * starts AntiShakeTask, and refresh skips while that dialog shows. The Next button passes the
 * still frame and EditView's strokes to PreviewActivity with request code 1, and that activity's
 * Cancel result finishes this one.
 */
package com.application.fotodanz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.application.callback.ButtonListener;
import com.application.callback.PageListener;
import com.application.callback.SwitchButtonListener;
import com.application.common.DisplayUtils;
import com.application.common.HelpOverlay;
import com.application.common.ImageManager;
import com.application.widgets.PushButton;
import com.application.widgets.SwitchButton;

import java.util.Timer;

/**
 * Editor between capture and preview: plays the captured frames, runs the anti-shake check, lets
 * the user paint the regions that move and pick the still frame, and hands them to PreviewActivity.
 */
public class EditActivity extends Activity implements ButtonListener, SwitchButtonListener,
        PageListener {

    /**
     * capture results: the warnings of AntiShakeTask and whether it estimates motion at all
     */
    boolean motionOk;
    boolean frameReady;
    boolean lightOk;
    boolean skipMotionCheck;
    /**
     * Vertical toast offset of 20 dp in pixels, set in onCreate.
     */
    int toastY;

    ProgressDialog progressDialog;
    Handler handler;

    private int frameCount;
    private int frameWidth;
    private int frameHeight;
    private int frameDelay;
    private boolean showHelp;

    /**
     * shown frame, still frame and the display buffer they are read into
     */
    int currentFrame;
    int refFrameIndex;
    private int displayWidth;
    private int displayHeight;
    private int[] displayBuffer;
    private Bitmap frameBitmap;

    EditView editView;
    private Timer timer;
    private FinishEditReceiver finishReceiver;
    private HelpOverlay helpOverlay;
    private SwitchButton helpButton;
    private PushButton nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit);
        handler = new Handler();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            frameCount = extras.getInt("FrameCount", 0);
            frameWidth = extras.getInt("FrameWidth", 0);
            frameHeight = extras.getInt("FrameHeight", 0);
            // The default 1000 / 15 is 66 ms in integer division, about 15 frames per second.
            frameDelay = extras.getInt("FrameDelay", 1000 / 15);
            showHelp = extras.getBoolean("ShowHelp", false);
            // Extras are negated where the field means the opposite: AntishakeRequired false means
            // skip, and Canceled true means no frame is ready.
            skipMotionCheck = !extras.getBoolean("AntishakeRequired", true);
            lightOk = extras.getBoolean("FrameBrightnessOK", true);
            motionOk = extras.getBoolean("AntishakeApplied", true);
            frameReady = !extras.getBoolean("Canceled", false);
        }

        int[] props = new int[4];
        // Entries 2 and 3 are used as the display size. The buffer holds one ARGB int per display
        // pixel, matching frameBitmap.
        ImageManager.getDisplayProperties(props);
        displayWidth = props[2];
        displayHeight = props[3];
        displayBuffer = new int[displayWidth * displayHeight];
        frameBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);

        editView = (EditView) findViewById(R.id.Edit_View);
        // EditView only posts its update runnable once helper is set.
        editView.helper = this;
        nextButton = (PushButton) findViewById(R.id.Edit_Btn_Next);
        nextButton.setImages(R.drawable.next_btn_up, R.drawable.next_btn_dn);
        nextButton.setListener(this);
        helpButton = (SwitchButton) findViewById(R.id.Edit_Btn_Help);
        helpButton.setImages(R.drawable.help_btn_up, R.drawable.help_btn_dn);
        helpButton.setListener(this);
        helpOverlay = new HelpOverlay();
        helpOverlay.setListener(this);

        finishReceiver = new FinishEditReceiver(this);
        // Unregistered in onDestroy, so a FinishEditActivity broadcast reaches FinishEditReceiver
        // only while this activity lives.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new
                IntentFilter("FinishEditActivity"));

        // the first frame is read before the check takes the native frames
        progressDialog = new EditProgressDialog(this);
        // Must come before show(), because once the dialog shows, refresh returns without drawing.
        refresh();
        toastY = DisplayUtils.dpToPx(20, this);
        progressDialog.setMessage(getString(R.string.edit_processing));
        progressDialog.show();
        new AntiShakeTask(this).execute();

        if (showHelp) {
            helpButton.setOn(true);
            helpOverlay.show(this, R.string.help_edit, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts playback from the current frame with a fresh Timer.
        resumeEditing(this);
    }

    @Override
    protected void onPause() {
        // Stopping before super.onPause leaves no ticks running while paused.
        pauseEditing(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        nextButton.release();
        helpButton.release();
        super.onDestroy();
    }

    static void pauseEditing(EditActivity a) {
        if (a.timer != null) {
            // A cancelled Timer can't schedule again, so the field is dropped and resumeEditing
            // builds a new one.
            a.timer.cancel();
            a.timer = null;
        }
    }

    /**
     * plays the frames again; a TimerTask can be scheduled only once, so each resume makes a new
     * one
     */
    static void resumeEditing(EditActivity a) {
        pauseEditing(a);
        a.timer = new Timer();
        // A delay of 0 shows a frame at once, and the period is frameDelay ms.
        a.timer.schedule(new EditTimerTask(a), 0, a.frameDelay);
    }

    /**
     * timer tick: shows the next frame
     */
    static void refreshEditView(EditActivity a) {
        if (a.frameCount > 0) {
            // Wraps around: with 12 frames, frame 11 is followed by 0. With no frames,
            // currentFrame stays put.
            a.currentFrame = (a.currentFrame + 1) % a.frameCount;
        }
        a.refresh();
    }

    /**
     * reads the current frame from native and shows it; skipped while the anti-shake check holds
     * the native frames, which would block this thread
     */
    final void refresh() {
        if (progressDialog.isShowing()) {
            return;
        }
        // Native fills displayBuffer for frame currentFrame, and the same bitmap is reused on each
        // tick.
        ImageManager.getDisplayBuffer(currentFrame, displayBuffer);
        frameBitmap.setPixels(displayBuffer, 0, displayWidth, 0, 0, displayWidth, displayHeight);
        editView.setFrame(frameBitmap);
    }

    /**
     * a long press picks the shown frame as the still frame
     */
    final void handleLongPress() {
        // Only the index is stored here; ImageManager learns it in confirmEdit.
        refFrameIndex = currentFrame;
    }

    /**
     * hands the still frame and the painted regions on to the preview
     */
    static void confirmEdit(EditActivity a) {
        // Native is told the still frame before PreviewActivity starts, and the same index also
        // goes in the extras.
        ImageManager.setRefFrame(a.refFrameIndex);
        EditView v = a.editView;
        Intent intent = new Intent(a, PreviewActivity.class);
        intent.putExtra("FrameCount", a.frameCount);
        intent.putExtra("FrameWidth", a.frameWidth);
        intent.putExtra("FrameHeight", a.frameHeight);
        intent.putExtra("FrameDelay", a.frameDelay);
        intent.putExtra("RefFrameIndex", a.refFrameIndex);
        intent.putExtra("SelectionAreasCount", v.pathCount);
        for (int i = 0; i < v.pathCount; i++) {
            // One pair of extras per region, keyed by its index. Point j of region i is (X_i[j],
            // Y_i[j]) in frame-area pixels.
            intent.putExtra("SelectionPointsX_" + i, (short[]) v.strokesX.get(i));
            intent.putExtra("SelectionPointsY_" + i, (short[]) v.strokesY.get(i));
        }
        // no region painted: the whole frame moves
        intent.putExtra("FullFrame", v.pathCount == 0 ? 1 : 0);
        intent.putExtra("ShowHelp", a.showHelp);
        // Help is handed to the preview only once; a second confirm after coming back passes
        // false.
        a.showHelp = false;
        // Request code 1 is what onActivityResult checks.
        a.startActivityForResult(intent, 1);
    }

    @Override
    public void onBtnClick(View v) {
        // With regions the edit goes straight on. With none the user confirms first, and Cancel
        // just closes the dialog.
        if (editView.pathCount > 0) {
            confirmEdit(this);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.edit_confirm_title)
                    .setMessage(R.string.edit_confirm_message)
                    .setPositiveButton(R.string.alert_dialog_ok, new ConfirmClickListener(this))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    @Override
    public void onToggleOn(View v) {
        helpOverlay.show(this, R.string.help_edit, 0);
    }

    @Override
    public void onToggleOff(View v) {
        helpOverlay.hide();
    }

    @Override
    public void onHelpClosed() {
        // Keeps the switch in step when the overlay closes by itself.
        helpButton.setOn(false);
    }

    /**
     * Cancel in the preview (result 2) goes back to capture; back in the preview keeps editing
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as back from the preview, leaves the editor open, and the timer
        // resumes in onResume.
        if (requestCode == 1 && resultCode == 2) {
            finish();
        }
    }
}
