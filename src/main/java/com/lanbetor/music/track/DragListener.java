package com.lanbetor.music.track;

import com.mobeta.android.dslv.DragSortListView;

final class DragListener implements DragSortListView.RemoveListener {
    final TrackListFragment parent;

    DragListener(TrackListFragment parent) {
        this.parent = parent;
    }

    /**
     * Passes the position to removeFromPlaylist as a one-element array.
     */
    @Override
    public final void remove(int position) {
        parent.removeFromPlaylist(new int[]{position});
    }
}
