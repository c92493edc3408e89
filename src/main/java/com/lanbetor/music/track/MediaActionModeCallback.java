package com.lanbetor.music.track;

import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;

/**
 * Builds the multi-select action menu for the fragment's media type ("album", "artist", otherwise
 * songs). Item clicks are dispatched together with the checked rows.
 */
final class MediaActionModeCallback implements ActionMode.Callback {

    MediaActionModeCallback(final MediaListFragment activity) {
        this.activity = activity;
    }
    
    final MediaListFragment activity;

    /**
     * Returns true only when the menu was rebuilt. onPrepareActionMode passes this on, so a redraw
     * happens only then.
     */
    private boolean updateMenu(ActionMode actionMode, Menu menu) {
        boolean needInvalidate = false;
        final boolean singleSelection = activity.adapter.getCheckedCount() == 1;
        // The tag remembers for which selection state the menu was built
        if (!Boolean.valueOf(singleSelection).equals(actionMode.getTag())) {
            if ("album".equals(activity.mediaType)) {
                boolean canDeleteAlbum = false;
                boolean canEditTags = false;
                if (singleSelection) {
                    // Album details are loaded only for a single selection, since both flags
                    // describe that one album. With several checked, both stay false.
                    activity.loadAlbumInfo(activity.adapter.getFirstChecked());
                    canDeleteAlbum = MusicUtils.isKnown(activity.selectedAlbum);
                    canEditTags = MusicUtils.isKnown(activity.albumArtist);
                }
                MediaListFragment.access$8300(activity, menu, singleSelection, canDeleteAlbum, canEditTags);
            } else if ("artist".equals(activity.mediaType)) {
                boolean canDeleteArtist = false;
                if (singleSelection) {
                    MediaListFragment.access$10100(activity, activity.adapter.getFirstChecked());
                    canDeleteArtist = MusicUtils.isKnown(activity.artistName);
                }
                MediaListFragment.access$8200(activity, menu, singleSelection, canDeleteArtist);
            } else {
                boolean canTag = false;
                if (singleSelection) {
                    MediaListFragment.access$10800(activity, activity.adapter.getFirstChecked());
                    // A single song can be tagged only when both its album and its artist are
                    // known.
                    canTag = MusicUtils.isKnown(activity.selectedAlbum) && MusicUtils.isKnown(activity.artistName);
                }
                MediaListFragment.access$9300(activity, menu, singleSelection, canTag);
            }
            actionMode.setTag(Boolean.valueOf(singleSelection));
            needInvalidate = true;
        }

        return needInvalidate;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        boolean handled = false;
        // With nothing checked a warning toast is shown and the click is reported as unhandled.
        if (activity.adapter.getCheckedCount() == 0) {
            // nothing selected
            Toast.makeText(activity.activity, activity.getResources().getString(
                    R.string.multiselect_warning_album), Toast.LENGTH_SHORT).show();
        } else if ("album".equals(activity.mediaType)) {
            // Checked positions and ids are copied onto the fragment before dispatch, so the
            // handler acts on this exact selection.
            activity.selectedAlbumPositions = activity.adapter.getCheckedPositions();
            activity.selectedAlbumIds = activity.adapter.getCheckedIds();
            handled = MediaListFragment.access$8500(activity, item);
        } else if ("artist".equals(activity.mediaType)) {
            activity.selectedArtistPositions = activity.adapter.getCheckedPositions();
            activity.selectedArtistIds = activity.adapter.getCheckedIds();
            handled = MediaListFragment.access$9400(activity, item);
        } else {
            activity.selectedSongPositions = activity.adapter.getCheckedPositions();
            activity.selectedSongIds = activity.adapter.getCheckedIds();
            handled = MediaListFragment.access$10200(activity, item);
        }
        return handled;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // The menu is built before selection mode is turned on. Returning true lets the mode
        // start.
        updateMenu(actionMode, menu);
        activity.adapter.setSelectionMode(true);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        activity.adapter.setSelectionMode(false);
        // Clearing actionMode lets the next long press start a new mode.
        activity.actionMode = null;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return updateMenu(actionMode, menu);
    }
}
