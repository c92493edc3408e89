/*
 * Opens a row's popup menu from its badge, rebuilding the menu entries on each click through the
 * owner fragment with that row's unknown-artist flag.
 */
package com.lanbetor.music.artist;

import android.view.View;

import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.menu.MenuWrapper;

final class ArtistArtClickListener implements View.OnClickListener {
    final ArtistCursorAdapter adapter;
    final MenuHelper popupHelper;
    final ArtistMenuItemHandler menuHandler;

    ArtistArtClickListener(ArtistCursorAdapter adapter, MenuHelper popupHelper, ArtistMenuItemHandler menuHandler) {
        this.adapter = adapter;
        this.popupHelper = popupHelper;
        this.menuHandler = menuHandler;
    }

    @Override
    public final void onClick(View v) {
        // Clicks are ignored while the fragment has an action mode open.
        if (this.adapter.owner.actionMode == null) {
            this.adapter.owner.buildActionMenu(new MenuWrapper(popupHelper.getMenu()), true, menuHandler.unknownArtist);
            popupHelper.show();
        }
    }
}
