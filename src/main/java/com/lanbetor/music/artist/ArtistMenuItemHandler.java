/*
 * Carries one artist row's id, position and name into the fragment's action handling when an item
 * in that row's popup menu is chosen.
 */
package com.lanbetor.music.artist;

import android.view.MenuItem;

import com.lanbetor.music.menu.MenuCallback;
import com.lanbetor.music.menu.MenuItemWrapper;

final class ArtistMenuItemHandler implements MenuCallback {
    public long id;
    public int position;
    public String artistName;
    public boolean unknownArtist;
    final ArtistListFragment owner;

    private ArtistMenuItemHandler(ArtistListFragment fragment) {
        owner = fragment;
    }

    ArtistMenuItemHandler(ArtistListFragment fragment, byte b) {
        this(fragment);
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        // Sets the fragment's selection state to just this row, as one-element arrays, so
        // handleActionItem treats it like a single selected item.
        owner.selectedArtistId = id;
        owner.selectedArtist = artistName;
        owner.selectedIds = new long[]{id};
        owner.selectedPositions = new int[]{position};
        return owner.handleActionItem(new MenuItemWrapper(item));
    }
}
