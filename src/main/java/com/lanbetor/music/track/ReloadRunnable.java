/*
 * Restarts the track list loader, and does nothing once the fragment is no longer added.
 */
package com.lanbetor.music.track;

final class ReloadRunnable implements Runnable {
      final TrackListFragment fragment;

      ReloadRunnable(TrackListFragment fragment) {
         this.fragment = fragment;
      }

      public final void run() {
         if(this.fragment.isAdded()) {
            this.fragment.getLoaderManager().restartLoader(0, null, this.fragment.loaderCallbacks);
         }

      }
   }
