/*
 * Background task submitted by SwipePageChangeListener on a backward swipe; it goes to the
 * previous track and logs any exception, including a null service.
 */
package com.lanbetor.music;

import android.util.Log;

final class SwipePrevRunnable implements Runnable {

   final SwipePageChangeListener owner;

   SwipePrevRunnable(SwipePageChangeListener owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      try {
         owner.activity.playbackService.prev();
      } catch (Exception e) {
         Log.e("MediaPlaybackActivity", "Unexpected error in prev(): ", e);
      }
   }
}
