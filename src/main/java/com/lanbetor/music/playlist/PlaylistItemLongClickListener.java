/*
 * A long press on a playlist row starts the multi-select action mode with that row selected.
 */
package com.lanbetor.music.playlist;

import android.view.View;
import android.widget.AdapterView;

final class PlaylistItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final PlaylistFragment fragment;

    PlaylistItemLongClickListener(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean handled = false;
        // A mode starts only when none is active, the row is not a header, and the fragment is not
        // in pick mode; in every other case false is returned and the long press is not consumed.
        if (fragment.actionMode == null && position >= fragment.headerCount && !fragment.pickMode) {
            fragment.actionMode = fragment.activity.startActionMode(fragment.actionModeCallback);
            fragment.adapter.toggleSelection(position - fragment.headerCount, id);
            // startActionMode runs onCreateActionMode before the row is toggled, so the menu was
            // built for zero items; invalidate rebuilds it for one.
            fragment.actionMode.invalidate();
            fragment.onSelectionChanged();
            handled = true;
        }
        return handled;
    }
}
