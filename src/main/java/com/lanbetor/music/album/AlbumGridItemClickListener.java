/*
 * Handles taps in the album grid. Without an action mode, a tap opens that album's tracks using
 * the owner's source type and artist and genre filters. While an action mode is active, a tap
 * toggles the item's selection instead.
 */
package com.lanbetor.music.album;

import android.view.View;
import android.widget.AdapterView;

final class AlbumGridItemClickListener implements AdapterView.OnItemClickListener {
    final AlbumListHost owner;

    AlbumGridItemClickListener(AlbumListHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long id) {
        if (this.owner.actionMode == null) {
            this.owner.callbacks.openTrack(this.owner.sourceType, id, this.owner.artistId, this.owner.artistDisplayName, this.owner.genreId, this.owner.genreDisplayName);
        } else {
            this.owner.adapter.toggleItem(i, id);
            // Deselecting the last item ends the action mode; otherwise the menu and title are
            // refreshed to match the new selection count.
            if (this.owner.adapter.getSelectedCount() == 0) {
                this.owner.actionMode.finish();
            } else {
                this.owner.actionMode.invalidate();
                this.owner.updateSelectionTitle();
            }
        }
    }

}
