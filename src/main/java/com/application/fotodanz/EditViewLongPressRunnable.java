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
    final EditViewGestureListener task;

    EditViewLongPressRunnable(EditViewGestureListener parentTask) {
        task = parentTask;
    }

    @Override
    public final void run() {
        // helper was checked non-null when this was posted and is not checked again here.
        task.view.helper.handleLongPress();
    }
}
