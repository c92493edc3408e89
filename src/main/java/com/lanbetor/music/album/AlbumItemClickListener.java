/*
 * Opens the badge's popup menu for one grid cell. The menu is rebuilt through the fragment's
 * action-mode menu builder with this cell's empty-name flags, then shown.
 */
package com.lanbetor.music.album;

import android.view.View;

import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.menu.MenuWrapper;

final class AlbumItemClickListener implements View.OnClickListener {
    final AlbumGridAdapter adapter;
    final MenuHelper menuHelper;
    final AlbumMenuItemListener itemInfo;

    AlbumItemClickListener(AlbumGridAdapter adapter, MenuHelper menuHelper, AlbumMenuItemListener itemInfo) {
        this.adapter = adapter;
        this.menuHelper = menuHelper;
        this.itemInfo = itemInfo;
    }

    @Override
    public final void onClick(View v) {
        // Nothing happens while the fragment holds an action mode, so the popup never opens
        // alongside it.
        if (adapter.fragment.actionMode == null) {
            MenuWrapper menu = new MenuWrapper(menuHelper.getMenu());
            AlbumListHost.buildActionModeMenu(adapter.fragment, menu, true, itemInfo.albumNameEmpty, itemInfo.artistNameEmpty);
            menuHelper.show();
        }
    }
}
