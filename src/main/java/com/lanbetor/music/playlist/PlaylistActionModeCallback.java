/*
 * Runs the contextual action mode used to select several playlists at once. Creating the mode
 * switches the adapter into selection mode, and destroying it switches selection mode off and
 * clears fragment.actionMode. The menu is rebuilt only when one of two flags changes: whether
 * exactly one item is selected, and whether the selection contains streaming entries. Both flags
 * are cached in the mode's tag as a BooleanPair. A menu click first copies the adapter's selection
 * onto the fragment and then passes the item to fragment.handleActionItem.
 */
package com.lanbetor.music.playlist;

import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.R;

final class PlaylistActionModeCallback implements ActionMode.Callback {
    final PlaylistFragment fragment;

    PlaylistActionModeCallback(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns true only when the menu was rebuilt, which tells the framework through
     * onPrepareActionMode whether the menu changed.
     */
    private boolean prepareMenu(ActionMode mode, Menu menu) {
        boolean changed = false;
        boolean single = fragment.adapter.getSelectedCount() == 1;
        boolean customAudioEnabled = PlaylistFragment.containsStreaming(fragment.adapter.getSelectedIds());

        BooleanPair savedState = (BooleanPair) mode.getTag();
        Boolean savedSingle = savedState != null ? savedState.first : null;
        Boolean savedCustomAudio = savedState != null ? savedState.second : null;

        // On the first call the tag is null, so savedSingle is null and
        // Boolean.valueOf(x).equals(null) is false, which forces a rebuild; going from one
        // selected item to two flips single from true to false and rebuilds again.
        if (!Boolean.valueOf(single).equals(savedSingle) || !Boolean.valueOf(customAudioEnabled).equals(savedCustomAudio)) {
            long playlistId = 0;
            // With exactly one item selected, the fragment records that playlist and its id is
            // passed on; otherwise playlistId stays 0.
            if (single) {
                fragment.selectPlaylist(fragment.adapter.getFirstSelectedPosition());
                playlistId = fragment.selectedPlaylistId;
            }
            fragment.updateActionMenu(menu, single, customAudioEnabled, playlistId);
            // The pair is created on the first rebuild and then reused through the mode's tag.
            if (savedState == null) {
                savedState = new BooleanPair((byte) 0);
            }
            savedState.first = Boolean.valueOf(single);
            savedState.second = Boolean.valueOf(customAudioEnabled);
            mode.setTag(savedState);
            changed = true;
        }
        return changed;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = false;
        // With nothing selected, a warning toast is shown and false is returned.
        if (fragment.adapter.getSelectedCount() == 0) {
            Toast.makeText(fragment.activity,
                    fragment.getResources().getString(R.string.multiselect_warning_playlist),
                    Toast.LENGTH_SHORT).show();
        } else {
            // The current selection is stored on the fragment before the click is delegated to
            // handleActionItem.
            fragment.selectedPositions = fragment.adapter.getSelectedPositions();
            fragment.selectedIds = fragment.adapter.getSelectedIds();
            handled = fragment.handleActionItem(item);
        }
        return handled;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The prepareMenu result is ignored here, and true is returned so the mode always starts.
        prepareMenu(mode, menu);
        fragment.adapter.setSelectionMode(true);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        fragment.adapter.setSelectionMode(false);
        // Once actionMode is null, PlaylistItemClickListener goes back to starting playback on a
        // tap.
        fragment.actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return prepareMenu(mode, menu);
    }
}
