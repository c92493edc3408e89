/*
 * Task that runs one refresh of the activity's progress refresher whenever it is posted or run.
 */
package com.lanbetor.music;

final class ScrollRefreshRunnable implements Runnable {

   final MediaPlaybackActivity activity;

   ScrollRefreshRunnable(MediaPlaybackActivity activity) {
      this.activity = activity;
   }
    
    @Override
    public final void run() {
      activity.progressRefresher.refresh();
    }
}
