/*
 * Reattaches the adapter, restores the scroll and empty-view state, and shows the list, but only
 * while the fragment is still added to its activity.
 */
package com.lanbetor.music.track;

final class RefreshRunnable implements Runnable {
      final TrackListFragment fragment;

      RefreshRunnable(TrackListFragment fragment) {
         this.fragment = fragment;
      }

      public final void run() {
         if(this.fragment.isAdded()) {
            this.fragment.setAdapter(this.fragment.adapter);
            this.fragment.restoreScrollPosition();
            this.fragment.showEmptyView();
            this.fragment.setListShown(true);
         }

      }
   }
