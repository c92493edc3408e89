/*
 * Drives the contextual action mode for the multi-select artist list of ArtistListFragment2.
 * Creating the mode turns the adapter's selection mode on, and destroying it turns selection mode
 * off and clears owner.actionMode. The menu is rebuilt through buildActionMenu only when the
 * selection changes between exactly one item and any other count, which is tracked by a Boolean
 * tag on the mode. Action clicks copy the selected positions and ids onto the fragment before the
 * item is handed to handleActionItem.
 */
package com.lanbetor.music.artist;

import android.content.res.Resources;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;

final class ArtistActionModeCallback2 implements ActionMode.Callback {
   final ArtistListFragment2 owner;

   ArtistActionModeCallback2(ArtistListFragment2 owner) {
      this.owner = owner;
   }

   // Rebuilds the menu only when switching between single and multiple selection
   private boolean updateActionMenu(ActionMode mode, Menu menu) {
      boolean single;
      if(this.owner.adapter.getSelectionCount() == 1) {
         single = true;
      } else {
         single = false;
      }

      // The mode's tag starts out null, so the first call always rebuilds. For example, going from
      // 1 selected to 3 changes the tag from TRUE to FALSE and rebuilds, while going from 3 to 4
      // keeps FALSE and returns false. A count of zero counts as not single.
      Boolean singleTag = Boolean.valueOf(single);
      if(!singleTag.equals(mode.getTag())) {
         boolean unknown = false;
         if(single) {
            // selectArtistAt runs before owner.artistName is read for the unknown check.
            ArtistListFragment2.selectArtistAt(this.owner, this.owner.adapter.getFirstSelectedPosition());
            unknown = MusicUtils.isUnknown(this.owner.artistName);
         }

         ArtistListFragment2.buildActionMenu(this.owner, menu, single, unknown);
         mode.setTag(singleTag);
         return true;
      } else {
         // Returning false from onPrepareActionMode tells ActionMode that the menu was not
         // changed.
         return false;
      }
   }

   @Override
   public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      boolean handled = false;
      // With nothing selected, only a short warning toast is shown and the click is reported as
      // unhandled.
      if(this.owner.adapter.getSelectionCount() == 0) {
         SherlockFragmentActivity host = this.owner.activity;
         Resources resources = this.owner.getResources();
         int warningId = R.string.multiselect_warning_artist;
         String warning = resources.getString(warningId);
         Toast toast = Toast.makeText(host, warning, Toast.LENGTH_SHORT);
         toast.show();
      } else {
         // Selected positions and ids are stored on the fragment before handleActionItem runs.
         this.owner.selectedPositions = this.owner.adapter.getSelectedPositions();
         this.owner.selectedIds = this.owner.adapter.getSelectedIds();
         handled = ArtistListFragment2.handleActionItem(this.owner, item);
      }

      return handled;
   }

   @Override
   public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
      // The result of updateActionMenu is ignored here, and creation always succeeds by returning
      // true.
      this.updateActionMenu(mode, menu);
      this.owner.adapter.setSelectionMode(true);
      return true;
   }

   @Override
   public final void onDestroyActionMode(ActionMode mode) {
      this.owner.adapter.setSelectionMode(false);
      // Clearing actionMode sends later row taps to the non-selection path of the click listener
      // and lets a long press start a new mode.
      this.owner.actionMode = null;
   }

   @Override
   public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      return this.updateActionMenu(mode, menu);
   }
}
