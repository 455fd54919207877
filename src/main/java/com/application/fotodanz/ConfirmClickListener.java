package com.application.fotodanz;

import android.content.DialogInterface;

/**
 * =================================================================================================
 * CLASS FOR CONFIRMING A DIALOG IN THE EDIT ACTIVITY //////////////////////////////////////////////
 * =================================================================================================
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {

    /**
     * reference to the hosting activity
     */
    final EditActivity activity;

    /**
     * constructor
     */
    ConfirmClickListener(EditActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Confirms whichever button was clicked; dialog and which are ignored.
        activity.confirmEdit(activity);
    }
}
