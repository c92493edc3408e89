/*
 * Drives the contextual action bar used to multi-select tracks in the fragment's list. Creation
 * and preparation both go through updateMenu, which caches the current single-or-multiple state in
 * the mode's tag so that the menu is rebuilt only when that state flips. Menu clicks copy the
 * adapter's selected positions and ids into the fragment before handing off to it. Creation and
 * destruction turn the adapter's selection display on and off, and in edit mode they also turn
 * drag reordering off and back on.
 */
package com.lanbetor.music.track;

import android.content.res.Resources;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mobeta.android.dslv.DragSortListView;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;

final class ActionModeCallback implements ActionMode.Callback {
      final TrackListFragment fragment;

      ActionModeCallback(TrackListFragment fragment) {
         this.fragment = fragment;
      }

      // Rebuilds the menu only when switching between single and multiple selection.
      private boolean updateMenu(ActionMode mode, Menu menu) {
         // `changed` starts true and also serves as the true constant below; it becomes false only
         // when the cached tag already matches.
         boolean changed = true;
         boolean singleSelection;
         if(this.fragment.adapter.getSelectedCount() == 1) {
            singleSelection = changed;
         } else {
            singleSelection = false;
         }

         Boolean tag = Boolean.valueOf(singleSelection);
         // On the first call the tag is null, so the menu is always built once. After that, going
         // from 2 selected rows to 3 keeps the tag false and skips the rebuild, while going from 2
         // to 1 rebuilds it.
         if(!tag.equals(mode.getTag())) {
            boolean hideLyrics;
            if(singleSelection) {
               // The fragment loads the details of the only selected row first, so the album and
               // artist names checked next belong to that row.
               this.fragment.updateSelectedTrack(this.fragment.adapter.getFirstSelectedPosition());
               // Lyrics are left out when both the album name and the artist name are unknown, as in
               // the row menu.
               if(MusicUtils.isUnknown(this.fragment.selectedAlbumName) && MusicUtils.isUnknown(this.fragment.selectedArtistName)) {
                  hideLyrics = changed;
               } else {
                  hideLyrics = false;
               }
            } else {
               hideLyrics = false;
            }

            this.fragment.buildActionMenu(menu, singleSelection, hideLyrics);
            mode.setTag(tag);
         } else {
            changed = false;
         }

         return changed;
      }

      public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
         boolean handled;
         // With nothing selected, the action is refused with a toast and false is returned.
         if(this.fragment.adapter.getSelectedCount() == 0) {
            Resources resources = this.fragment.getResources();
            Toast.makeText(this.fragment.activity, resources.getString(R.string.multiselect_warning_song), 0).show();
            handled = false;
         } else {
            // The selection is copied into fragment fields before the fragment's own handler runs.
            this.fragment.selectedPositions = this.fragment.adapter.getSelectedPositions();
            this.fragment.selectedIds = this.fragment.adapter.getSelectedIds();
            handled = this.fragment.onActionItemClicked(item);
         }

         return handled;
      }

      public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
         this.updateMenu(mode, menu);
         // In edit mode, setDragEnabled(false) here is paired with setDragEnabled(true) in onDestroyActionMode.
         if(this.fragment.editMode) {
            DragSortListView listView = (DragSortListView)this.fragment.listView;
            listView.setDragEnabled(false);
         }

         this.fragment.adapter.setSelectionActive(true);
         return true;
      }

      public final void onDestroyActionMode(ActionMode mode) {
         if(this.fragment.editMode) {
            DragSortListView listView = (DragSortListView)this.fragment.listView;
            listView.setDragEnabled(true);
         }

         this.fragment.adapter.setSelectionActive(false);
         // Clearing actionMode makes the click and long-click listeners treat taps as plain plays
         // again, and lets a long press start a new selection.
         this.fragment.actionMode = null;
      }

      public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
         // Returns true only when updateMenu rebuilt the menu, which tells the action mode whether
         // its menu changed.
         return this.updateMenu(mode, menu);
      }
   }
