package com.lanbetor.music;

final class SwipePageChangeListener implements android.support.v4.view.bt {

   final MediaPlaybackActivity activity;

   SwipePageChangeListener(final MediaPlaybackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void a(int action) {
      final MediaPlaybackActivity activity = this.activity;

      // Only a move of exactly one page changes track. lastPage advances only while the service is
      // bound; other jumps are ignored.
      if (action - activity.lastPage == 1) { // next track
         if (activity.playbackService != null) {
            MediaPlaybackActivity.threadPool.submit(new SwipeNextRunnable(this));
            activity.lastPage = action;
         }
      } else if (action - activity.lastPage == -1) { // previous track
         if (activity.playbackService != null) {
            MediaPlaybackActivity.threadPool.submit(new SwipePrevRunnable(this));
            activity.lastPage = action;
         }
      }
   }
}
