package com.application.fotodanz;

import android.content.DialogInterface;

/**
 * Forwards a click on any album dialog button to the activity; which is ignored.
 */
final class AlbumDialogClickListener3
  implements DialogInterface.OnClickListener
{
  final AlbumActivity activity;

  AlbumDialogClickListener3(AlbumActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    activity.setLiveWallpaper();
  }
}
