/*
 * GestureDetector events go to EditViewGestureListener, which adds stroke points to
 * currentX/currentY and currentPath. onTouchEvent grows those arrays before each event. On finger
 * up it closes the stroke and appends it to paths, strokesX and strokesY, which stay parallel by
 * index with pathCount entries. EditActivity feeds frames through setFrame and reads the strokes
 * in confirmEdit. onDraw scales to the bitmap and draws the regions offset by the frame area's
 * left and top.
 */
package com.application.fotodanz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.application.common.ImageManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows the editor's current frame and lets the user paint up to six closed motion regions on it
 * (EditViewGestureListener); strokes are kept in bitmap pixels relative to the frame area's
 * left/top.
 */
public class EditView extends View {

    /**
     * view pixels per bitmap pixel
     */
    float scale = 1.0f;

    /**
     * paintable frame area in bitmap pixels, and the distance from its sides that snaps to them
     */
    int left, top, right, bottom;
    int snapX, snapY;

    /**
     * stroke in progress: its points, the next free slot and its path
     */
    short[] currentX = new short[256];
    short[] currentY = new short[256];
    int currentCount;
    Path currentPath;

    /**
     * finished strokes (Path, short[] x, short[] y) and their count
     */
    ArrayList paths = new ArrayList();
    ArrayList strokesX = new ArrayList();
    ArrayList strokesY = new ArrayList();
    int pathCount;

    /**
     * scroll distance gathered until the next point is added
     */
    float scrollX, scrollY;

    Handler handler;

    /**
     * activity that handles long presses and refreshes
     */
    EditActivity helper;

    private final GestureDetector detector;
    private final Paint fillPaint = new Paint();
    private final Paint linePaint = new Paint();
    Bitmap frame;

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        detector = new GestureDetector(context, new EditViewGestureListener(this));
        fillPaint.setColor(0x4000FF00);
        linePaint.setColor(Color.GREEN);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2.0f);
    }

    /**
     * Keeps value within [min, max]: clampCoordinate(0, -5, 600) is 0 and clampCoordinate(0, 700,
     * 600) is 600.
     */
    static int clampCoordinate(int min, int value, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * a long press drops the stroke in progress
     */
    static void onLongPressStart(EditView v) {
        v.currentPath = null;
        v.currentCount = 0;
        v.scrollX = 0;
        v.scrollY = 0;
        v.invalidate();
    }

    /**
     * shows a frame; the first one sets the frame area from the native frame margins
     */
    void setFrame(Bitmap bitmap) {
        // Computed only for the first frame; later frames keep this area.
        if (frame == null) {
            // Example: a 640x480 bitmap with edge 40 gives left 40, top 480*40/640 = 30, right 600
            // and bottom 450. The snap distances are 560/20 = 28 and 420/20 = 21.
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] edges = new int[2];
            ImageManager.getFrameEdgesWidth(edges);
            left = edges[0];
            top = h * left / w;
            right = w - left;
            bottom = h - top;
            snapX = (right - left) / 20;
            snapY = (bottom - top) / 20;
        }
        frame = bitmap;
        fitScale();
        invalidate();
    }

    private void fitScale() {
        // Skipped before layout, when a zero view size would give a scale of 0.
        if (frame != null && getWidth() > 0 && getHeight() > 0) {
            // Fits the frame and keeps its aspect ratio: a 1080x1440 view and a 640x480 frame give
            // min(1.6875, 3.0) = 1.6875.
            scale = Math.min((float) getWidth() / frame.getWidth(), (float) getHeight() / frame
                    .getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitScale();
        if (helper != null) {
            // Posted rather than run inside the size callback, and only once EditActivity has
            // attached itself.
            handler.post(new EditViewUpdateRunnable(this));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onScroll adds at most one point per event
        if (currentCount >= currentX.length) {
            // Doubling happens before the detector runs, so a point added by this event always
            // fits. At 256 points both arrays grow to 512.
            currentX = Arrays.copyOf(currentX, currentX.length * 2);
            currentY = Arrays.copyOf(currentY, currentY.length * 2);
        }
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP && currentPath != null) {
            // a tap (or a double tap) leaves one point: no stroke
            if (currentCount > 1 && pathCount < 6) {
                currentPath.close();
                paths.add(currentPath);
                // Trimmed copies, so each stored array's length is exactly the region's point
                // count that confirmEdit sends.
                strokesX.add(Arrays.copyOf(currentX, currentCount));
                strokesY.add(Arrays.copyOf(currentY, currentCount));
                pathCount++;
            }
            currentPath = null;
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame == null) {
            return;
        }
        canvas.save();
        canvas.scale(scale, scale);
        canvas.drawBitmap(frame, 0, 0, null);
        // Translating after scaling puts the offset in bitmap pixels, where the strokes are
        // stored.
        canvas.translate(left, top);
        for (int i = 0; i < pathCount; i++) {
            canvas.drawPath((Path) paths.get(i), fillPaint);
            canvas.drawPath((Path) paths.get(i), linePaint);
        }
        if (currentPath != null) {
            canvas.drawPath(currentPath, linePaint);
        }
        canvas.restore();
    }
}
