/*
 * Holds the row data for one list item's popup menu. When an entry is picked, it writes that album
 * into the fragment's selection fields as a one-item selection, then dispatches to the fragment's
 * shared action handler. AlbumAdapter creates one per item view and rewrites the public fields on
 * each bind, so they describe the row the view currently shows.
 */
package com.lanbetor.music.album;

import android.view.MenuItem;

import com.lanbetor.music.menu.MenuCallback;
import com.lanbetor.music.menu.MenuItemWrapper;

final class AlbumMenuItemHandler implements MenuCallback {
    public int position;
    public long albumId;
    public String albumName;
    public boolean albumNameUnknown;
    public String artistName;
    public boolean artistNameUnknown;
    final AlbumListFragment owner;

    private AlbumMenuItemHandler(AlbumListFragment owner) {
        this.owner = owner;
    }

    AlbumMenuItemHandler(AlbumListFragment owner, byte b) {
        this(owner);
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        this.owner.selectedAlbumId = this.albumId;
        this.owner.selectedAlbum = this.albumName;
        this.owner.selectedArtist = this.artistName;
        this.owner.selectedIds = new long[] {this.albumId};
        this.owner.selectedPositions = new int[] {this.position};
        return AlbumListFragment.onActionItemClicked(this.owner, new MenuItemWrapper(item));
    }
}
