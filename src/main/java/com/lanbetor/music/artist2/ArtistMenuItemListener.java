/*
 * Per-row menu callback. bindView writes the row's id, position, name and unknown flag into the
 * public fields. A menu choice copies them into the fragment as a one-row selection, then hands
 * the item to the fragment's shared action handler.
 */
package com.lanbetor.music.artist2;

import android.view.MenuItem;

import com.lanbetor.music.menu.MenuCallback;
import com.lanbetor.music.menu.MenuItemWrapper;

final class ArtistMenuItemListener implements MenuCallback {
   public long artistId;
   public int position;
   public String artistName;
   public boolean isUnknown;
   final ComposerFragment owner;

   private ArtistMenuItemListener(ComposerFragment owner) {
      this.owner = owner;
   }

   ArtistMenuItemListener(ComposerFragment owner, byte unused) {
      this(owner);
   }

   @Override
   public final boolean onMenuItemSelected(MenuItem item) {
      this.owner.selectedComposerId = this.artistId;
      this.owner.selectedComposer = this.artistName;
      this.owner.selectedPositions = new int[]{this.position};
      this.owner.selectedNames = new String[]{this.artistName};
      // The platform item is wrapped to match the item type that the fragment's handler also
      // receives from ArtistActionCallback.
      return ComposerFragment.onActionItemClicked(this.owner, new MenuItemWrapper(item));
   }
}
