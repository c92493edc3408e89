/*
 * Keeps the album grid's contextual action menu in step with the adapter's selection and hands
 * menu clicks to AlbumListHost. updateActionMode rebuilds the menu only when the selection
 * switches between exactly one item and any other count. It uses the mode's tag to hold the last
 * state it saw. For a single item it first selects that album on the owner, so the album and
 * artist names can be checked. Clicks copy the selection into the owner before delegating, and
 * ending the mode turns select mode off and clears owner.actionMode.
 */
package com.lanbetor.music.album;

import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;

/**
 * Action-mode callback for multi-select in the album grid; the checked items come from
 * owner.adapter.
 */
final class AlbumActionModeCallback implements ActionMode.Callback {
    /**
     * Shared host whose adapter, name fields and actionMode this callback reads and writes.
     */
    final AlbumListHost owner;

    AlbumActionModeCallback(AlbumListHost fragment) {
        owner = fragment;
    }

    private boolean updateActionMode(ActionMode mode, Menu menu) {
        boolean single;
        if (this.owner.adapter.getSelectedCount() == 1) {
            single = true;
        } else {
            single = false;
        }
        Boolean singleObj = Boolean.valueOf(single);
        // the mode tag caches the single-selection state across calls
        Boolean cached = (Boolean) mode.getTag();

        // An unset tag never equals the Boolean, so the first call always builds the menu.
        // Afterwards, going from 2 to 3 selected returns false and leaves the menu alone, while
        // going from 2 to 1 rebuilds it.
        if (singleObj.equals(cached)) {
            return false;
        } else {
            boolean artistKnown = false;
            boolean albumKnown = false;
            if (single) {
                AlbumListHost.selectAlbum(this.owner, this.owner.adapter.getFirstSelectedPosition());
                albumKnown = MusicUtils.isKnown(this.owner.albumName);
                artistKnown = MusicUtils.isKnown(this.owner.artistName);
            }

            // The flags are passed negated. With more than one item selected both stay false, so
            // the menu builder gets true for both.
            AlbumListHost.buildActionModeMenu(this.owner, menu, single, !albumKnown, !artistKnown);
            mode.setTag(singleObj);
            return true;
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // An empty selection only shows a warning toast and returns false; the owner's fields are
        // left untouched.
        if (this.owner.adapter.getSelectedCount() == 0) {
            Toast.makeText(owner.activity, this.owner.getResources().getString(R.string.multiselect_warning_album), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // The selected positions and ids are stored on the owner before handleActionItem is
            // called, since it receives only the owner and the item.
            this.owner.selectedPositions = this.owner.adapter.getSelectedPositions();
            this.owner.albumIds = this.owner.adapter.getSelectedIds();
            return AlbumListHost.handleActionItem(owner, item);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The menu is filled before select mode is switched on. The rebuild result is ignored
        // because creation always returns true.
        updateActionMode(mode, menu);
        this.owner.adapter.setSelectMode(true);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        this.owner.adapter.setSelectMode(false);
        // Clearing the reference lets the next long press start a new action mode.
        this.owner.actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return updateActionMode(mode, menu);
    }

}
