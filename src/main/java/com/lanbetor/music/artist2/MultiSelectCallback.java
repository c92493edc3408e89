/*
 * Drives the action mode for selecting composers in ComposerFragment2's composerAdapter. The menu
 * is rebuilt only when the selection switches between exactly one and any other count, tracked by
 * a Boolean tag on the action mode. Action items act on a snapshot of the selected positions and
 * names taken at click time. Ending the mode turns selection off in the adapter and clears
 * fragment.actionMode, which the click listeners check to choose between opening a row and
 * selecting it.
 */
package com.lanbetor.music.artist2;

import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;

/**
 * Action-mode callback for multi-selection over composerAdapter.
 */
final class MultiSelectCallback implements ActionMode.Callback {

    final ComposerFragment2 fragment;

    MultiSelectCallback(ComposerFragment2 fragment)
    {
        this.fragment = fragment;
    }

    private boolean updateActionMode(ActionMode actionMode, Menu menu)
    {
        boolean flag = false;
        boolean singleSelection = fragment.composerAdapter.getSelectedCount() == 1;
        Boolean singleSelectionTag = Boolean.valueOf(singleSelection);
        // The tag starts null, which no Boolean equals, so the first call always builds the menu;
        // the method returns true only when it rebuilt, telling onPrepareActionMode the menu
        // changed.
        if (!singleSelectionTag.equals(actionMode.getTag()))
        {
            if (singleSelection)
            {
                ComposerFragment2.selectPosition(fragment, fragment.composerAdapter.getFirstSelectedPosition());
                // With one selection that row is selected first, and the flag notes whether its
                // name is unknown for buildActionModeMenu.
                flag = MusicUtils.isUnknown(fragment.selectedName);
            }
            ComposerFragment2.buildActionModeMenu(fragment, menu, singleSelection, flag);
            actionMode.setTag(singleSelectionTag);
            flag = true;
        }
        return flag;
    }

    public final boolean onActionItemClicked(ActionMode actionmode, MenuItem menuitem)
    {
        boolean flag;
        // With nothing selected a warning toast is shown and the click is reported as not handled.
        if (fragment.composerAdapter.getSelectedCount() == 0)
        {
            SherlockFragmentActivity sherlockfragmentactivity = fragment.activity;
            String s = fragment.getResources().getString(R.string.multiselect_warning_composer);
            Toast.makeText(sherlockfragmentactivity, s, Toast.LENGTH_SHORT).show();
            flag = false;
        } else
        {
            fragment.selectedPositions = fragment.composerAdapter.getSelectedPositions();
            fragment.selectedNames = ComposerFragment2.getComposerNames(fragment, fragment.selectedPositions);
            return ComposerFragment2.handleActionItem(fragment, menuitem);
        }
        return flag;
    }

    public final boolean onCreateActionMode(ActionMode actionmode, Menu menu)
    {
        updateActionMode(actionmode, menu);
        fragment.composerAdapter.setSelectionMode(true);
        return true;
    }

    public final void onDestroyActionMode(ActionMode actionmode)
    {
        fragment.composerAdapter.setSelectionMode(false);
        fragment.actionMode = null;
    }

    public final boolean onPrepareActionMode(ActionMode actionmode, Menu menu)
    {
        return updateActionMode(actionmode, menu);
    }
}
