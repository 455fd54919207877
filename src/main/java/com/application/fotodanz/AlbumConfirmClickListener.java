/*
 * OK listener of the album's Facebook post dialog. The action does not come from the activity
 * passed in but from AlbumActivity.dialogTarget. onClick for the Post button sets that target just
 * before showing the dialog, and an album activity clears it in onDestroy only while it is still
 * the target.
 */
package com.application.fotodanz;

import android.content.DialogInterface;

/**
 * =================================================================================================
 * DIALOG CLICK LISTENER FORWARDING TO THE ALBUM DIALOG TARGET ////////////////////////////////////
 * =================================================================================================
 */
final class AlbumConfirmClickListener implements DialogInterface.OnClickListener {

    /**
     * reference to the hosting activity
     */
    final AlbumActivity activity;

    /**
     * constructor
     */
    AlbumConfirmClickListener(AlbumActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // dialogTarget is static and shared by all instances. When it is null, the click does
        // nothing.
        if (AlbumActivity.dialogTarget != null) {
            // The clicked button is ignored; every button forwards the same call.
            AlbumActivity.dialogTarget.onDialogClick();
        }
    }
}
