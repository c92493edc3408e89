/*
 * Opens a row's popup menu when its badge is clicked, unless action mode is active. The menu is
 * rebuilt on each click as a single-item menu, using the unknown flag that bindView last set on
 * the shared listener.
 */
package com.lanbetor.music.artist2;

import android.view.View;

import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.menu.MenuWrapper;

final class ArtworkClickListener2 implements View.OnClickListener {
   final ArtistCursorAdapter owner;
   final MenuHelper artwork;
   final ArtistMenuItemListener state;

   ArtworkClickListener2(ArtistCursorAdapter owner, MenuHelper artwork, ArtistMenuItemListener state) {
      this.owner = owner;
      this.artwork = artwork;
      this.state = state;
   }

   @Override
   public final void onClick(View view) {
      if(this.owner.owner.actionMode == null) {
         ComposerFragment.buildActionMenu(this.owner.owner, new MenuWrapper(this.artwork.getMenu()), true, this.state.isUnknown);
         this.artwork.show();
      }

   }
}
