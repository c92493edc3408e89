package com.lanbetor.music.track;

import com.mobeta.android.dslv.DragSortListView;

final class DragListener implements DragSortListView.RemoveListener {
    final SortableTrackList parent;

    DragListener(SortableTrackList parent) {
        this.parent = parent;
    }

    /**
     * Passes the position to clearSelectedPositions as a one-element array.
     */
    @Override
    public final void remove(int position) {
        parent.clearSelectedPositions(new int[]{position});
    }
}
