/*
 * Finishes showing the grid by attaching the adapter, restoring the scroll position, updating the
 * empty view and revealing the grid. All of this is skipped when the fragment is no longer added,
 * because each step touches the fragment's views.
 */
package com.lanbetor.music.genre;

final class GenreRefreshRunnable2 implements Runnable {
   final GenreFragment2 fragment;

   GenreRefreshRunnable2(GenreFragment2 genrefragment) {
      this.fragment = genrefragment;
   }

   @Override
   public final void run() {
      if(this.fragment.isAdded()) {
         this.fragment.setAdapter(this.fragment.genreAdapter);
         this.fragment.restoreScrollPosition();
         this.fragment.updateEmptyView();
         this.fragment.setGridShown(true);
      }

   }
}
