package com.application.fotodanz;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * =================================================================================================
 * INNER CLASS FOR HANDLING TOUCH EVENTS ON THIS VIEW //////////////////////////////////////////////
 * =================================================================================================
 */
final class EditViewGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * container for parent view
     */
    final EditView view;

    EditViewGestureListener(EditView parentView) {
        view = parentView;
    }

    @Override
    public final boolean onDown(MotionEvent event) {

        /**
         * 1. gather touch coordinates and clamp them into the bitmap area
         */
        short clickedX = (short) ((event.getX() / view.scale));
        short clickedY = (short) ((event.getY() / view.scale));

        // Clamped to left + 1 .. right - 2, and likewise top + 1 .. bottom - 2.
        clickedX = (short) EditView.clampCoordinate(view.left + 1, clickedX, view.right - 1 - 1);
        clickedY = (short) EditView.clampCoordinate(view.top + 1, clickedY, view.bottom - 1 - 1);

        /**
         * 4. calculate width and height of bitmap
         */
        int width = view.right - view.left;
        int height = view.bottom - view.top;

        // Snaps near the edges. For example, with width 200 and snapX 10, x below 10 from the left
        // edge goes to left + 1 and x above 190 goes to right - 1.
        if (clickedX - view.left < view.snapX) {
            clickedX = (short) (view.left + 1);
        } else if (clickedX - view.left > width - view.snapX) {
            clickedX = (short) (view.right - 1);
        }

        /**
         * 5. lock click to top or bottom if y is below threshold
         */
        if (clickedY - view.top < view.snapY) {
            clickedY = (short) (view.top + 1);
        } else if (clickedY - view.top > height - view.snapY) {
            clickedY = (short) (view.bottom - 1);
        }

        // Slot 0 holds the first point of the stroke, relative to the bitmap's left and top.
        view.currentX[0] = (short) (clickedX - view.left);
        view.currentY[0] = (short) (clickedY - view.top);
        view.currentCount = 1;

        /**
         * 6. drop the previous current path
         */
        view.currentPath = null;

        /**
         * 7. start a new path at the touch point
         */
        view.currentPath = new Path();
        // Path coordinates use the same bitmap-relative origin as currentX and currentY.
        view.currentPath.moveTo(clickedX - view.left, clickedY - view.top);

        /**
         * 8. always return TRUE to enable further callbacks
         */
        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {

        /**
         * 1. extract interesting data from event
         */
        int x = ((int) (event.getX() / view.scale));
        int y = ((int) (event.getY() / view.scale));

        /**
         * 2. compute paths bounds and possibly evaluate
         */
        RectF boundsF = new RectF();
        Region boundsR = new Region();
        boolean touchedACriticalRegion = true;
        // Walks from the newest stroke down, so removing index j does not shift indices still to
        // be visited.
        for (int j = view.pathCount - 1; j >= 0; --j) {

            /**
             * 3. get path to be checked against ontouch
             */
            Path path = (Path) view.paths.get(j);

            /**
             * 4. build a region from the path and its bounds
             */
            path.computeBounds(boundsF, true);
            // Clipping the path to its own bounds makes contains() test the filled area of the
            // stroke.
            boundsR.setPath(path, new Region((int) boundsF.left, (int) boundsF.top, (int) boundsF
                    .right, (int) boundsF.bottom));
            if (boundsR.contains(x - view.left, y - view.top)) {

                touchedACriticalRegion = false;

                /**
                 * 5. delete every stroke that contains the tap
                 */
                view.strokesX.remove(j);
                view.strokesY.remove(j);
                view.paths.remove(j);
                view.pathCount--;
            }
        }
        // The flag stays true only when no stroke contained the tap; then only the newest stroke
        // is removed.
        if (touchedACriticalRegion && view.pathCount > 0) {

            /**
             * 6. tap outside of all strokes removes the last stroke
             */
            view.pathCount--;
            view.strokesX.remove(view.pathCount);
            view.strokesY.remove(view.pathCount);
            view.paths.remove(view.pathCount);
        }

        /**
         * 7. that's rough update but ok
         */
        view.invalidate();

        /**
         * 8. simply return that other callbacks shall listen
         */
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        /**
         * 1. allow at most six strokes
         */
        if (view.pathCount < 6) {

            /**
             * 3. accumulated scroll distance in bitmap coordinates
             */
            double dist = Math.sqrt(Math.pow((view.scrollX + distanceX) / view.scale, 2) +
                    Math.pow((view.scrollY + distanceY) / view.scale, 2));

            /**
             * 3-1. minimum distance in bitmap pixels before a new point is added
             */
            double minDistance = 4.0;

            if (dist > minDistance) {

                /**
                 * 3-2. compute absolute canvas coordinates
                 */
                short clickedX = (short) ((e2.getX()) / view.scale);
                short clickedY = (short) ((e2.getY()) / view.scale);

                // The same clamping and edge snapping as in onDown.
                clickedX = (short) EditView.clampCoordinate(view.left + 1, clickedX, view.right -
                        1 - 1);
                clickedY = (short) EditView.clampCoordinate(view.top + 1, clickedY, view.bottom - 1
                        - 1);

                /**
                 * 4. calculate width and height of bitmap
                 */
                int width = view.right - view.left;
                int height = view.bottom - view.top;

                if (clickedX - view.left < view.snapX) {
                    clickedX = (short) (view.left + 1);
                } else if (clickedX - view.left > width - view.snapX) {
                    clickedX = (short) (view.right - 1);
                }

                /**
                 * 5. lock click to top or bottom if y is below threshold
                 */
                if (clickedY - view.top < view.snapY) {
                    clickedY = (short) (view.top + 1);
                } else if (clickedY - view.top > height - view.snapY) {
                    clickedY = (short) (view.bottom - 1);
                }

                // currentCount indexes the next free slot, so the arrays must hold every point of
                // a stroke.
                view.currentX[view.currentCount] = (short) (clickedX - view.left);
                view.currentY[view.currentCount] = (short) (clickedY - view.top);

                view.currentPath.lineTo(clickedX - view.left, clickedY - view.top);
                view.currentCount++;

                view.invalidate();

                /**
                 * reset accumulated scroll distance
                 */
                view.scrollX = 0;
                // The accumulated distance is reset so that the next point is measured from this
                // one.
                view.scrollY = 0;
            } else {

                // Small moves are accumulated until they exceed minDistance.
                view.scrollX += distanceX;
                view.scrollY += distanceY;
            }
        }

        /**
         * simply return that other callbacks shall listen
         */
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {

        /**
         * let view clean itself up
         */
        view.onLongPressStart(view);

        /**
         * post long press handling to the helper
         */
        if (view.helper != null) {
            // Posted only when helper exists at the time of the press.
            view.handler.post(new EditViewLongPressRunnable(this));
        }

        /**
         * call super method to keep any default behaviour
         */
        super.onLongPress(e);
    }
}
