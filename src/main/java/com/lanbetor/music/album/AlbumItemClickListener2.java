/*
 * Handles taps on album rows. List positions below the fragment's viewMode are ignored. Other rows
 * open the album's tracks with the current filters, or, during an action mode, toggle the album's
 * selection at the adapter position found by subtracting viewMode.
 */
package com.lanbetor.music.album;

import android.view.View;
import android.widget.AdapterView;

final class AlbumItemClickListener2 implements AdapterView.OnItemClickListener {
    final AlbumListFragment owner;

    AlbumItemClickListener2(AlbumListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        if (position >= this.owner.viewMode) {
            if (this.owner.actionMode == null) {
                this.owner.host.openTrack(this.owner.sortKey, id, this.owner.artistFilter, this.owner.artistNameFilter, this.owner.genreFilter, this.owner.genreNameFilter);
                return;
            }
            this.owner.adapter.toggleItem(position - this.owner.viewMode, id);
            // Deselecting the last item finishes the action mode, whose destroy callback clears
            // selection mode; otherwise the menu and title are refreshed for the new count.
            if (this.owner.adapter.getSelectedCount() == 0) {
                this.owner.actionMode.finish();
            } else {
                this.owner.actionMode.invalidate();
                this.owner.updateSelectionTitle();
            }
        }
    }
}
