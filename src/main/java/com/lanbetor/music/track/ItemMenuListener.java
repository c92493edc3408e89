/*
 * Holds what bindView last wrote about one list row. When an item of that row's popup menu is
 * chosen, it copies this data into the fragment as a one-item selection and then passes the click
 * to the fragment's album, artist or song action handler.
 */
package com.lanbetor.music.track;

import android.view.MenuItem;

import com.lanbetor.music.menu.MenuCallback;
import com.lanbetor.music.menu.MenuItemWrapper;

final class ItemMenuListener implements MenuCallback {
    final MediaListFragment owner;

    /**
     * bindView rewrites these whenever the row view is reused, so they describe the row currently
     * shown.
     */
    public boolean isAlbum;
    public boolean isArtist;
    public long itemId;
    public String albumName;
    public String artistName;
    public boolean albumUnknown;
    public boolean artistUnknown;
    public int position;

    private ItemMenuListener(MediaListFragment fragment) {
        owner = fragment;
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        if (isAlbum) {
            owner.albumId = itemId;
            owner.selectedAlbum = albumName;
            owner.albumArtist = artistName;
            owner.selectedAlbumIds = new long[]{itemId};
            owner.selectedAlbumPositions = new int[]{position};
            // The artist selection is cleared so the handler sees only this album.
            owner.selectedArtistIds = null;
            owner.selectedArtistPositions = null;
            return MediaListFragment.onAlbumActionItemClicked(owner, new MenuItemWrapper(item));
        } else if (isArtist) {
            owner.artistId = itemId;
            owner.artistName = artistName;
            owner.selectedArtistIds = new long[]{itemId};
            owner.selectedArtistPositions = new int[]{position};
            owner.selectedAlbumIds = null;
            owner.selectedAlbumPositions = null;
            return MediaListFragment.onArtistActionItemClicked(owner, new MenuItemWrapper(item));
        } else {
            // Song details for the position are loaded before the selection fields are set and the
            // action runs.
            MediaListFragment.loadSongInfo(owner, position);
            owner.selectedSongIds = new long[]{itemId};
            owner.selectedSongPositions = new int[]{position};
            owner.selectedArtistIds = null;
            owner.selectedArtistPositions = null;
            owner.selectedAlbumIds = null;
            owner.selectedAlbumPositions = null;
            return MediaListFragment.onSongActionItemClicked(owner, new MenuItemWrapper(item));
        }
    }

    /**
     * The byte argument is unused; this overload lets other classes in the package construct the
     * listener.
     */
    ItemMenuListener(MediaListFragment owner, byte b) {
        this(owner);
    }
}
