/*
 * Opens a row's popup menu when its badge is tapped, filling the menu for the kind of item that
 * the row's ItemMenuListener last recorded.
 */
package com.lanbetor.music.track;

import android.view.View;

import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.menu.MenuWrapper;

final class ItemClickListener implements View.OnClickListener
{
    final TrackListAdapter owner;
    final ItemMenuListener item;
    final MenuHelper menuHelper;

    ItemClickListener(TrackListAdapter owner, ItemMenuListener item, MenuHelper menuHelper)
    {
        this.owner = owner;
        this.item = item;
        this.menuHelper = menuHelper;
    }

    @Override
    public final void onClick(View view)
    {
        // Ignored while the owning fragment has an action mode open.
        if (owner.owner.actionMode == null) {
            if (item.isAlbum) {
                MediaListFragment.buildAlbumMenu(owner.owner, new MenuWrapper(menuHelper.getMenu()),
                        true, item.albumUnknown, item.artistUnknown);
            } else if (item.isArtist) {
                MediaListFragment.buildArtistMenu(owner.owner, new MenuWrapper(menuHelper.getMenu()),
                        true, item.artistUnknown);
            } else {
                // Songs get one flag, which is true only when both the album and the artist are
                // unknown.
                MediaListFragment.buildSongMenu(owner.owner, new MenuWrapper(menuHelper.getMenu()),
                        true, item.albumUnknown && item.artistUnknown);
            }
            // The menu is filled just before show, so it reflects the row's current binding.
            menuHelper.show();
        }
    }
}
