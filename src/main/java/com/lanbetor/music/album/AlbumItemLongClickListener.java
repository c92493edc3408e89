/*
 * Starts multi-select on a long press of an album row. It returns false, leaving the event
 * unconsumed, when an action mode is already running or the position is below the fragment's
 * viewMode.
 */
package com.lanbetor.music.album;

import android.view.View;
import android.widget.AdapterView;

final class AlbumItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final AlbumListFragment owner;

    AlbumItemLongClickListener(AlbumListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        if (this.owner.actionMode != null || position < this.owner.viewMode) {
            return false;
        }
        // startActionMode runs onCreateActionMode while nothing is selected yet, so the invalidate
        // after the toggle is what rebuilds the menu for a single selection.
        this.owner.actionMode = this.owner.activity.startActionMode(this.owner.actionModeCallback);
        this.owner.adapter.toggleItem(position - this.owner.viewMode, id);
        this.owner.actionMode.invalidate();
        this.owner.updateSelectionTitle();
        return true;
    }
}
