/*
 * Delegates a dialog button press on the album screen to AlbumActivity.setLiveWallpaper; any
 * button this listener is attached to triggers the wallpaper change.
 */
package com.application.fotodanz;

import android.content.DialogInterface;

/**
 * Sets the live wallpaper when the dialog's OK is pressed; which button is not examined.
 */
final class LiveWallpaperClickListener
  implements DialogInterface.OnClickListener
{
  final AlbumActivity activity;

  LiveWallpaperClickListener(AlbumActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    activity.setLiveWallpaper();
  }
}
