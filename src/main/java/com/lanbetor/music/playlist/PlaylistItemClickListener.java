/*
 * Taps on the playlist list either start playback of the tapped playlist or, while an action mode
 * is active, toggle that row's selection.
 */
package com.lanbetor.music.playlist;

import android.view.View;
import android.widget.AdapterView;

final class PlaylistItemClickListener implements AdapterView.OnItemClickListener {
    final PlaylistFragment fragment;

    PlaylistItemClickListener(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are ignored, and list positions are shifted by headerCount to get adapter
        // rows; with headerCount 1, position 3 maps to cursor row 2.
        if (position >= fragment.headerCount) {
            if (fragment.actionMode == null) {
                // The cursor is moved to the row so the name column can be read;
                // getColumnIndexOrThrow throws if that column is missing.
                fragment.cursor.moveToPosition(position - fragment.headerCount);
                String name = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("name"));
                fragment.listener.onPlayStarted(name, id);
            } else {
                fragment.adapter.toggleSelection(position - fragment.headerCount, id);
                // Deselecting the last item ends the action mode; otherwise invalidate lets
                // onPrepareActionMode rebuild the menu for the new selection.
                if (fragment.adapter.getSelectedCount() == 0) {
                    fragment.actionMode.finish();
                } else {
                    fragment.actionMode.invalidate();
                    fragment.onSelectionChanged();
                }
            }
        }
    }
}
