/*
 * Drives the multi-select action mode of the composer grid and keeps the action menu matched to
 * how many rows the adapter has selected. Building the menu and handling items are left to static
 * helpers on the owning fragment. Before an item is handled, the selected positions and names are
 * copied into the fragment. Ending the mode turns selection off in the adapter and clears the
 * fragment's action mode.
 */
package com.lanbetor.music.artist2;

import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;

final class ArtistActionCallback implements ActionMode.Callback {
   final ComposerFragment owner;

   ArtistActionCallback(ComposerFragment owner) {
      this.owner = owner;
   }

   /**
    * Rebuilds the menu only when the choice between one row and several rows changes. The mode's
    * tag holds the last choice, and the return value tells prepare whether anything changed. For
    * example, going from one selected row to two rebuilds the menu, but going from two to three
    * does not.
    */
   private boolean updateMenu(ActionMode mode, Menu menu) {
      boolean updated = false;
      boolean oneItem = this.owner.composerAdapter.getSelectedCount() == 1;
      Boolean oneBoxed = Boolean.valueOf(oneItem);
      if(!oneBoxed.equals(mode.getTag())) {
         boolean unknownComposer = false;
         if(oneItem) {
            // With exactly one row selected, that composer becomes the fragment's selected
            // composer, so the menu can hide entries that do not apply to an unknown composer.
            ComposerFragment.selectComposerAt(this.owner, this.owner.composerAdapter.getFirstSelectedPosition());
            unknownComposer = MusicUtils.isUnknown(this.owner.selectedComposer);
         }

         ComposerFragment.buildActionMenu(this.owner, menu, oneItem, unknownComposer);
         mode.setTag(oneBoxed);
         updated = true;
      }

      return updated;
   }

   @Override
   public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      boolean handled = false;
      // With nothing selected, a warning toast is shown and the click is reported as unhandled.
      if(this.owner.composerAdapter.getSelectedCount() == 0) {
         CharSequence warning = this.owner.getResources().getString(R.string.multiselect_warning_composer);
         Toast.makeText(this.owner.activity, warning, Toast.LENGTH_SHORT).show();
      } else {
         this.owner.selectedPositions = this.owner.composerAdapter.getSelectedPositions();
         this.owner.selectedNames = ComposerFragment.getComposerNames(this.owner, this.owner.selectedPositions);
         handled = ComposerFragment.onActionItemClicked(this.owner, item);
      }

      return handled;
   }

   @Override
   public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
      this.updateMenu(mode, menu);
      this.owner.composerAdapter.setSelectionMode(true);
      return true;
   }

   @Override
   public final void onDestroyActionMode(ActionMode mode) {
      this.owner.composerAdapter.setSelectionMode(false);
      // Clearing this lets the click listeners and the badge treat the grid as being out of
      // selection mode again.
      this.owner.actionMode = null;
   }

   @Override
   public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      return this.updateMenu(mode, menu);
   }
}
