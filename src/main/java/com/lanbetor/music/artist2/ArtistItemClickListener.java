/*
 * Handles taps on composer rows. Outside action mode it reads the composer at the tapped position
 * from the fragment's cursor and passes it, with the list mode, to the fragment's callbacks.
 * Inside action mode it toggles the row's selection instead.
 */
package com.lanbetor.music.artist2;

import android.view.View;
import android.widget.AdapterView;

final class ArtistItemClickListener implements AdapterView.OnItemClickListener {
   final ComposerFragment owner;

   ArtistItemClickListener(ComposerFragment owner) {
      this.owner = owner;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      if(this.owner.actionMode == null) {
         this.owner.cursor.moveToPosition(position);
         String artistName = this.owner.cursor.getString(this.owner.cursor.getColumnIndexOrThrow("composer"));
         this.owner.callbacks.loadSourcePair(this.owner.listMode, artistName);
      } else {
         this.owner.composerAdapter.toggleSelection(position, id);
         // Deselecting the last row ends action mode; otherwise the menu is prepared again and the
         // selection title is refreshed.
         if(this.owner.composerAdapter.getSelectedCount() == 0) {
            this.owner.actionMode.finish();
         } else {
            this.owner.actionMode.invalidate();
            this.owner.updateSelectionTitle();
         }
      }
   }
}
