/*
 * AlbumActivity implements this and stores itself as the target before showing the dialog.
 */
package com.application.fotodanz;

/**
 * The action run by the button of the album's confirm dialog now open (AlbumActivity.dialogTarget).
 */
interface DialogTarget
{
	void onDialogClick();
}
