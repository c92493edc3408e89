/*
 * Opens the per-row popup menu from the cover badge. Outside multi-select it rebuilds the menu on
 * each click as a single-item menu, using the unknown-name flags the adapter last bound into the
 * row's handler, then shows it. During an action mode the click does nothing.
 */
package com.lanbetor.music.album;

import android.view.View;

import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.menu.MenuWrapper;

final class CoverClickListener implements View.OnClickListener {
    final MenuHelper helper;
    final AlbumMenuItemHandler info;
    final AlbumAdapter adapter;

    CoverClickListener(AlbumAdapter adapter, MenuHelper helper, AlbumMenuItemHandler info) {
        this.adapter = adapter;
        this.helper = helper;
        this.info = info;
    }

    @Override
    public final void onClick(View view) {
        if (this.adapter.albumFragment.actionMode == null) {
            AlbumListFragment.buildActionMenu(this.adapter.albumFragment, new MenuWrapper(this.helper.getMenu()), true, this.info.albumNameUnknown, this.info.artistNameUnknown);
            this.helper.show();
        }
    }
}
