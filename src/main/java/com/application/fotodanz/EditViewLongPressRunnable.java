/*
 * EditViewGestureListener.onLongPress posts this runnable to the view's handler, but only when the
 * view's helper was non-null at that moment. When it runs, it forwards the long press to that
 * helper.
 */
package com.application.fotodanz;

/**
 * =================================================================================================
 * INNER CLASS THAT CHANGES EDITVIEW ON LONG PRESS /////////////////////////////////////////////////
 * =================================================================================================
 */
final class EditViewLongPressRunnable implements Runnable {

    /**
     * container for parent view
     */
    final EditViewGestureListener listener;

    EditViewLongPressRunnable(EditViewGestureListener parentListener) {
        listener = parentListener;
    }

    @Override
    public final void run() {
        // The helper is read again when run executes, not when the runnable was posted.
        listener.view.helper.handleLongPress();
    }
}
