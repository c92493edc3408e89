package com.lanbetor.music;

final class SwipePageChangeListener extends android.support.v4.view.ViewPager.SimpleOnPageChangeListener {

   final MediaPlaybackActivity activity;

   SwipePageChangeListener(final MediaPlaybackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onPageSelected(int action) {
      final MediaPlaybackActivity activity = this.activity;

      // Only a move of exactly one page changes track. pagerPosition advances only while the service is
      // bound; other jumps are ignored.
      if (action - activity.pagerPosition == 1) { // next track
         if (activity.playbackService != null) {
            MediaPlaybackActivity.threadPool.submit(new SwipeNextRunnable(this));
            activity.pagerPosition = action;
         }
      } else if (action - activity.pagerPosition == -1) { // previous track
         if (activity.playbackService != null) {
            MediaPlaybackActivity.threadPool.submit(new SwipePrevRunnable(this));
            activity.pagerPosition = action;
         }
      }
   }
}
