/*
 * Only while the fragment is attached, sets the composer adapter on the grid, restores the scroll
 * position, updates the empty state and shows the grid.
 */
package com.lanbetor.music.artist2;

final class ArtistListRefresher implements Runnable {
   final ComposerFragment owner;

   ArtistListRefresher(ComposerFragment owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      if(this.owner.isAdded()) {
         this.owner.setAdapter(this.owner.composerAdapter);
         ComposerFragment.restoreScrollPosition(this.owner);
         this.owner.updateEmptyState();
         this.owner.setGridShown(true);
      }

   }
}
