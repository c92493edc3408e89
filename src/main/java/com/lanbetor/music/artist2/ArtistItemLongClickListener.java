/*
 * Starts multi-select on a long press when no action mode is active and selects the pressed row.
 * During action mode it returns false, so the press is left unhandled.
 */
package com.lanbetor.music.artist2;

import android.view.View;
import android.widget.AdapterView;

final class ArtistItemLongClickListener implements AdapterView.OnItemLongClickListener {
   final ComposerFragment owner;

   ArtistItemLongClickListener(ComposerFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
      boolean handled;
      if(this.owner.actionMode == null) {
         this.owner.actionMode = this.owner.activity.startActionMode(this.owner.multiSelectCallback);
         this.owner.composerAdapter.toggleSelection(position, id);
         // create built the menu while nothing was selected. Invalidating runs prepare again, so
         // the menu is rebuilt for the single row now selected.
         this.owner.actionMode.invalidate();
         this.owner.updateSelectionTitle();
         handled = true;
      } else {
         handled = false;
      }

      return handled;
   }
}
