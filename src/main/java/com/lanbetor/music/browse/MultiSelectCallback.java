/*
 * Runs the multi-select action mode. Creating the mode builds its menu and turns on the adapter's
 * selection mode. A prepare rebuilds the menu only when the selection switches between one item
 * and several. An item click copies the checked song and folder positions into the browser and
 * passes the item to the shared action handler. Destroying the mode turns selection off and clears
 * the browser's actionMode.
 */
package com.lanbetor.music.browse;

import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.R;
import com.lanbetor.music.MusicUtils;

final class MultiSelectCallback implements ActionMode.Callback {
    final FolderBrowserFragment browser;

    MultiSelectCallback(FolderBrowserFragment parent) {
        this.browser = parent;
    }

    @Override // com.actionbarsherlock.view.ActionMode.Callback
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        boolean handled = false;
        // With nothing checked, a warning toast is shown and false is returned, so the click is
        // left unhandled.
        if (this.browser.adapter.getCheckedCount() == 0) {
            Toast.makeText(browser.activity, browser.getResources().getString(R.string.multiselect_warning_folder), Toast.LENGTH_SHORT).show();
        } else {
            this.browser.selectedSongPositions = this.browser.adapter.getCheckedAudioFilePositions();
            this.browser.selectedFolderPositions = this.browser.adapter.getCheckedFolderPositions();
            handled = FolderBrowserFragment.handleActionItem(this.browser, menuItem);
        }
        return handled;
    }

    @Override // com.actionbarsherlock.view.ActionMode.Callback
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // A new mode has no tag yet, so this first call always builds the menu.
        updateMenuState(actionMode, menu);
        this.browser.adapter.setSelectionMode(true);
        return true;
    }

    @Override // com.actionbarsherlock.view.ActionMode.Callback
    public final void onDestroyActionMode(ActionMode actionMode) {
        this.browser.adapter.setSelectionMode(false);
        // The click and long-click listeners test actionMode for null to know the mode has ended.
        this.browser.actionMode = null;
    }

    @Override // com.actionbarsherlock.view.ActionMode.Callback
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return updateMenuState(actionMode, menu);
    }

    /**
     * The mode's tag records whether the menu was last built for a single selection. Going from 2
     * to 3 checked items keeps the tag FALSE and returns false without a rebuild. Going from 2 to
     * 1 builds the single-item menu and stores TRUE.
     */
    private boolean updateMenuState(ActionMode actionMode, Menu menu) {
        boolean unknownName = false;
        boolean singleSelection = this.browser.adapter.getCheckedCount() == 1;
        Boolean singleSelectionTag = Boolean.valueOf(singleSelection);
        if (singleSelectionTag.equals(actionMode.getTag())) {
            return false;
        }
        if (singleSelection) {
            // With several rows checked, unknownName stays false and the browser's selected-file
            // fields keep whatever they last held.
            FolderBrowserFragment.loadSelectedItem(this.browser, this.browser.adapter.getFirstCheckedPosition());
            unknownName = MusicUtils.isUnknown(this.browser.selectedFileName);
        }
        FolderBrowserFragment.buildActionMenu(this.browser, menu, singleSelection, unknownName, this.browser.selectedFileType);
        actionMode.setTag(singleSelectionTag);
        return true;
    }
}
