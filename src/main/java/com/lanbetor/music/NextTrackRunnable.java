/*
 * Background task that asks the playback service for the next track; any exception, including one
 * from a null service, is logged, not thrown.
 */
package com.lanbetor.music;

import android.util.Log;

final class NextTrackRunnable implements Runnable {

   final NextClickListener owner;

   NextTrackRunnable(NextClickListener owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      try {
         owner.activity.playbackService.next();
      } catch (Exception e) {
         Log.e("MediaPlaybackActivity", "Unexpected error in next(): ", e);
      }
   }
}
