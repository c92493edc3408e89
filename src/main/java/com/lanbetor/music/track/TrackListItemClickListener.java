/*
 * Handles taps on rows of the fragment's list. Each row is mapped onto the shared data cursor and
 * classified by its mime_type column. It is then opened or played, or, while an action mode is
 * active, toggled in the adapter's selection.
 */
package com.lanbetor.music.track;

import android.view.View;
import android.widget.AdapterView;

final class TrackListItemClickListener implements AdapterView.OnItemClickListener {

    final MediaListFragment owner;

    TrackListItemClickListener(MediaListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View row, int item, long id) {
        // Positions below owner.loadState and rows with id -1 are ignored. The rest are shifted by
        // loadState to a cursor row, e.g. loadState 1 and item 3 read cursor row 2.
        if((item >= this.owner.loadState) && id != -1L) {
            this.owner.dataCursor.moveToPosition(item - this.owner.loadState);
            String mimeType = MediaListFragment.getMediaKind(this.owner.dataCursor.getString(this.owner.dataCursor.getColumnIndexOrThrow("mime_type")));

            // Outside selection mode a tap navigates by the row's category. Anything that is
            // neither album nor artist is played after the song click setting.
            if(this.owner.actionMode == null) {

                if("album".equals(mimeType)) {
                    this.owner.listCallbacks.openTrack(this.owner.albumClickAction, id, null, null, null, null);
                } else {
                    String artist;
                    if("artist".equals(mimeType)) {
                        artist = this.owner.dataCursor.getString(this.owner.dataCursor.getColumnIndexOrThrow("artist"));
                        this.owner.libraryCallbacks.onTrackChanged(this.owner.artistClickAction, id, artist, null, null, false);
                    } else {
                        MediaListFragment.playSong(this.owner, id);
                    }
                }

            } else {
                // in selection mode only rows of the current media type can be toggled
                if(mimeType.equals(this.owner.mediaType)) {
                    // The same shifted position is toggled. An emptied selection ends the action
                    // mode; otherwise the mode's menu is refreshed and the title recomputed.
                    this.owner.adapter.toggleItem(item - this.owner.loadState, id);
                    if(this.owner.adapter.getSelectedCount() == 0) {
                        this.owner.actionMode.finish();
                    } else {
                        this.owner.actionMode.invalidate();
                        this.owner.updateTitle();
                    }

                }
            }
        }
    }
}
