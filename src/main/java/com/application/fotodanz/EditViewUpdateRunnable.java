/*
 * Wraps an EditView so its helper's refresh can be run later as a Runnable. It holds no state
 * other than the target view.
 */
package com.application.fotodanz;

/**
 * =================================================================================================
 * INNER CLASS FOR EDIT DISPLAY FRAME REGENERATION /////////////////////////////////////////////////
 * =================================================================================================
 */
final class EditViewUpdateRunnable implements Runnable {

    /**
     * target view
     */
    final EditView view;

    /**
     * constructor
     */
    EditViewUpdateRunnable(EditView parentView) {
        view = parentView;
    }

    @Override
    public final void run() {

        // Uses whichever helper the view holds at the moment run executes.
        view.helper.refresh();
    }
}
