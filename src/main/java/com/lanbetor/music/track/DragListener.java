package com.lanbetor.music.track;

import com.mobeta.android.dslv.s;

final class DragListener implements s {
    final SortableTrackList parent;

    DragListener(SortableTrackList parent) {
        this.parent = parent;
    }

    /**
     * Passes the position to clearSelectedPositions as a one-element array.
     */
    @Override
    public final void a(int position) {
        parent.clearSelectedPositions(new int[]{position});
    }
}
