/*
 * Drives the multi-select action mode over the album adapter. Creating the mode turns selection
 * mode on. Destroying it turns selection mode off, which clears the selection, and nulls the
 * fragment's actionMode so row taps open tracks again. The menu is rebuilt only when the selection
 * switches between exactly one item and any other count, and the mode's tag holds the last state.
 * Action clicks copy the selected positions and ids into the fragment before the shared handler
 * runs.
 */
package com.lanbetor.music.album;

import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;

final class MultiSelectCallback implements ActionMode.Callback {
    final AlbumListFragment owner;

    MultiSelectCallback(AlbumListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // An action clicked with nothing selected shows a warning toast and returns false without
        // running.
        if (this.owner.adapter.getSelectedCount() == 0) {
            Toast.makeText(this.owner.activity, this.owner.getResources().getString(R.string.multiselect_warning_album), Toast.LENGTH_SHORT).show();
            return false;
        }
        this.owner.selectedPositions = this.owner.adapter.getSelectedPositions();
        this.owner.selectedIds = this.owner.adapter.getSelectedIds();
        return AlbumListFragment.onActionItemClicked(this.owner, menuItem);
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        updateMenu(actionMode, menu);
        this.owner.adapter.setSelectionMode(true);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        this.owner.adapter.setSelectionMode(false);
        this.owner.actionMode = null;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return updateMenu(actionMode, menu);
    }

    private boolean updateMenu(ActionMode actionMode, Menu menu) {
        Boolean singleSelected = this.owner.adapter.getSelectedCount() == 1;
        // The tag is null on the first call, so that call always builds the menu; returning false
        // tells the action mode nothing changed. Example: going from two items to three keeps the
        // tag false and skips the rebuild.
        if (singleSelected.equals((Boolean) actionMode.getTag())) {
            return false;
        }
        boolean[] art = {false};
        boolean[] artist = {false};
        // For a single item, the fragment's selected album and artist are loaded from its position
        // so the unknown-name flags can be computed for the menu.
        if (singleSelected) {
            AlbumListFragment.loadSelectedAlbum(this.owner, this.owner.adapter.getFirstSelectedPosition());
            art[0] = MusicUtils.isUnknown(this.owner.selectedAlbum);
            artist[0] = MusicUtils.isUnknown(this.owner.selectedArtist);
        }
        AlbumListFragment.buildActionMenu(this.owner, menu, singleSelected, art[0], artist[0]);
        actionMode.setTag(singleSelected);
        return true;
    }
}
