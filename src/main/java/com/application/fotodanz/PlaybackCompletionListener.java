/*
 * Stop followed by reset returns the album's player to its idle state, where it can take a new
 * data source; clearing playing then marks that nothing is playing.
 */
package com.application.fotodanz;

import android.media.MediaPlayer;

/**
 * Stops and resets the player when playback ends, then clears the playing flag.
 */
final class PlaybackCompletionListener
  implements MediaPlayer.OnCompletionListener
{
  final AlbumActivity activity;

  PlaybackCompletionListener(AlbumActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onCompletion(MediaPlayer player)
  {
    if (activity.mediaPlayer != null) {
      activity.mediaPlayer.stop();
    }
    if (activity.mediaPlayer != null) {
      activity.mediaPlayer.reset();
    }
    // The flag is cleared even when mediaPlayer is null.
    activity.playing.set(false);
  }
}
