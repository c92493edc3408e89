/*
 * Drives the multi-select action mode of MediaListFragment's list. The fragment's mediaType picks
 * the album, artist or song menu. That menu is rebuilt only when the selection switches between
 * exactly one item and any other count, and the mode's tag records which case the current menu was
 * built for. An action click copies the adapter's selected positions and ids into the fragment's
 * fields for that media type, then hands the item to the matching fragment handler. Creating the
 * mode turns the adapter's selecting state on. Destroying it turns that state off and clears the
 * fragment's actionMode reference.
 */
package com.lanbetor.music.track;

import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;

final class MediaActionModeCallback implements ActionMode.Callback {

    MediaActionModeCallback(final MediaListFragment activity) {
        this.activity = activity;
    }
    
    final MediaListFragment activity;

    /**
     * Returns true only when the menu was rebuilt, and onPrepareActionMode passes this on so the
     * menu is redrawn. Going from one selected row to two changes the state from TRUE to FALSE, so
     * the menu is rebuilt. Going from two to three leaves it FALSE, and nothing happens. A tag
     * that is not a Boolean, such as null, never matches, so the menu is then built.
     */
    private boolean updateMenu(ActionMode actionMode, Menu menu) {
        boolean needInvalidate = false;
        final boolean singleSelection = activity.adapter.getSelectedCount() == 1;
        // The tag remembers for which selection state the menu was built
        if (!Boolean.valueOf(singleSelection).equals(actionMode.getTag())) {
            if ("album".equals(activity.mediaType)) {
                boolean albumUnknown = false;
                boolean artistUnknown = false;
                // For a single selection that row's details are loaded first, so the unknown flags
                // describe it; with several rows both flags stay false.
                if (singleSelection) {
                    activity.loadAlbumInfo(activity.adapter.getFirstSelectedPosition());
                    albumUnknown = MusicUtils.isUnknown(activity.selectedAlbum);
                    artistUnknown = MusicUtils.isUnknown(activity.albumArtist);
                }
                MediaListFragment.buildAlbumMenu(activity, menu, singleSelection, albumUnknown, artistUnknown);
            } else if ("artist".equals(activity.mediaType)) {
                boolean artistUnknown = false;
                // Same pattern as albums: only one selected artist is loaded and checked for an
                // unknown name.
                if (singleSelection) {
                    MediaListFragment.loadArtistInfo(activity, activity.adapter.getFirstSelectedPosition());
                    artistUnknown = MusicUtils.isUnknown(activity.artistName);
                }
                MediaListFragment.buildArtistMenu(activity, menu, singleSelection, artistUnknown);
            } else {
                boolean lyricsDisabled = false;
                if (singleSelection) {
                    MediaListFragment.loadSongInfo(activity, activity.adapter.getFirstSelectedPosition());
                    // Lyrics are left out only when both the album and the artist are unknown, as in the row menu.
                    lyricsDisabled = MusicUtils.isUnknown(activity.selectedAlbum) && MusicUtils.isUnknown(activity.artistName);
                }
                MediaListFragment.buildSongMenu(activity, menu, singleSelection, lyricsDisabled);
            }
            actionMode.setTag(Boolean.valueOf(singleSelection));
            needInvalidate = true;
        }

        return needInvalidate;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        boolean handled = false;
        // With nothing selected, only a warning toast appears and false is returned, so the click
        // counts as unhandled.
        if (activity.adapter.getSelectedCount() == 0) {
            // nothing selected
            Toast.makeText(activity.activity, activity.getResources().getString(
                    R.string.multiselect_warning_album), Toast.LENGTH_SHORT).show();
        } else if ("album".equals(activity.mediaType)) {
            // The handler receives only the item, so the selection is stored on the fragment
            // before the call.
            activity.selectedAlbumPositions = activity.adapter.getSelectedPositions();
            activity.selectedAlbumIds = activity.adapter.getSelectedIds();
            handled = MediaListFragment.onAlbumActionItemClicked(activity, item);
        } else if ("artist".equals(activity.mediaType)) {
            activity.selectedArtistPositions = activity.adapter.getSelectedPositions();
            activity.selectedArtistIds = activity.adapter.getSelectedIds();
            handled = MediaListFragment.onArtistActionItemClicked(activity, item);
        } else {
            activity.selectedSongPositions = activity.adapter.getSelectedPositions();
            activity.selectedSongIds = activity.adapter.getSelectedIds();
            handled = MediaListFragment.onSongActionItemClicked(activity, item);
        }
        return handled;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        updateMenu(actionMode, menu);
        // The menu is built before selecting is switched on, and returning true lets the mode
        // start.
        activity.adapter.setSelecting(true);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        activity.adapter.setSelecting(false);
        // Clearing the reference lets a later long-press start a new mode, since
        // MediaItemLongClickListener starts one only while it is null.
        activity.actionMode = null;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return updateMenu(actionMode, menu);
    }
}
