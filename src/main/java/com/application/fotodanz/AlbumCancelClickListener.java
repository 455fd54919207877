/*
 * Negative-button listener for the album's wallpaper and Facebook dialogs. Its empty onClick lets
 * the dialog close with no other effect.
 */
package com.application.fotodanz;

import android.content.DialogInterface;

/**
 * A button press does nothing beyond the dialog's own dismissal.
 */
final class AlbumCancelClickListener implements DialogInterface.OnClickListener {

  final AlbumActivity albumActivity;

  AlbumCancelClickListener(AlbumActivity activity) {
      albumActivity = activity;
  }

@Override
public final void onClick(DialogInterface dialog, int which) {
}

}
