/*
 * Serves as the per-row menu callback: bindView fills id, position and selected. A chosen item
 * makes that row the fragment's only selection and forwards the item.
 */
package com.lanbetor.music.track;

import android.view.MenuItem;

import com.lanbetor.music.menu.MenuCallback;
import com.lanbetor.music.menu.MenuItemWrapper;

final class TrackMenuListener implements MenuCallback {
    final TrackListFragment fragment;
    public long id;
    public int position;
    public boolean selected;

    TrackMenuListener(TrackListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    final public boolean onMenuItemSelected(MenuItem menuItem) {
        // The fragment's selection arrays are replaced with just this row before the item is
        // passed to onActionItemClicked.
        this.fragment.updateSelectedTrack(this.position);
        this.fragment.selectedIds = new long[1];
        this.fragment.selectedIds[0] = this.id;
        this.fragment.selectedPositions = new int[1];
        this.fragment.selectedPositions[0] = this.position;
        return this.fragment.onActionItemClicked(new MenuItemWrapper(menuItem));
    }
}
