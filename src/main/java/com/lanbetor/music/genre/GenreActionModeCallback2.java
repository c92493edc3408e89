/*
 * Drives the contextual action bar used for multi-select in the genre grid. Creating the mode
 * switches the adapter into selection mode. Destroying it switches selection mode off and clears
 * the fragment's actionMode, so clicks go back to browsing. Create and prepare both rebuild the
 * menu, but only when the selection moves between one item and several. An action click first
 * copies the adapter's selected positions and ids into the fragment and then hands the item to the
 * fragment; when nothing is selected it shows a warning toast instead.
 */
package com.lanbetor.music.genre;

import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;

final class GenreActionModeCallback2 implements ActionMode.Callback {
   final GenreFragment2 fragment;

   GenreActionModeCallback2(GenreFragment2 genrefragment) {
      this.fragment = genrefragment;
   }

   /**
    * Returns true only when the menu was rebuilt, which is the value onPrepareActionMode must
    * report. The tag starts as null, so the first call always rebuilds. Going from 1 to 2 selected
    * changes the tag from TRUE to FALSE and rebuilds the menu without single-genre options; going
    * from 2 to 3 keeps FALSE and changes nothing.
    */
   private boolean refreshActionMenu(ActionMode mode, Menu menu) {
      boolean changed = true;
      boolean single;
      boolean unknown;
      if(this.fragment.genreAdapter.getSelectedCount() == 1) {
         single = changed;
      } else {
         single = false;
      }

      Boolean singleTag = Boolean.valueOf(single);
      // The mode's tag remembers whether the menu was last built for a single selection
      if(!singleTag.equals(mode.getTag())) {
         if(singleTag.booleanValue()) {
            // The selected genre must be set first so that selectedGenreName is current when
            // isUnknown checks it.
            this.fragment.setSelectedGenre(this.fragment.genreAdapter.getFirstSelectedPosition());
            unknown = MusicUtils.isUnknown(this.fragment.selectedGenreName);
         } else {
            unknown = false;
         }

         this.fragment.buildActionMenu(menu, singleTag.booleanValue(), unknown);
         mode.setTag(singleTag);
      } else {
         changed = false;
      }

      return changed;
   }

   @Override
   public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      if(this.fragment.genreAdapter.getSelectedCount() == 0) {
         Toast.makeText(this.fragment.activity, this.fragment.getResources().getString(R.string.multiselect_warning_genre), Toast.LENGTH_SHORT).show();
      } else {
         // Copied before handleActionItem so the handler works on the selection as it was when the
         // item was clicked.
         this.fragment.selectedPositions = this.fragment.genreAdapter.getSelectedPositions();
         this.fragment.selectedIds = this.fragment.genreAdapter.getSelectedIds();
         if(this.fragment.handleActionItem(item)) {
            return true;
         }
      }

      // Also reached when the fragment did not handle the item.
      return false;
   }

   @Override
   public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
      this.refreshActionMenu(mode, menu);
      this.fragment.genreAdapter.setSelectionMode(true);
      return true;
   }

   @Override
   public final void onDestroyActionMode(ActionMode mode) {
      this.fragment.genreAdapter.setSelectionMode(false);
      // With actionMode null, the next long press can start a new mode and taps browse again.
      this.fragment.actionMode = null;
   }

   @Override
   public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      return this.refreshActionMenu(mode, menu);
   }
}
