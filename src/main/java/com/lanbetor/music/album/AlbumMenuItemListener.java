/*
 * Carries the details of one grid cell, filled in by the adapter on each bind, and turns a popup
 * menu pick into a single-album action on the fragment.
 */
package com.lanbetor.music.album;

import android.view.MenuItem;

import com.lanbetor.music.menu.MenuCallback;
import com.lanbetor.music.menu.MenuItemWrapper;

final class AlbumMenuItemListener implements MenuCallback {
    final AlbumListHost fragment;

    public long albumId;

    public int position;

    public String albumName;

    public boolean albumNameEmpty;

    public String artistName;

    public boolean artistNameEmpty;

    AlbumMenuItemListener(AlbumListHost fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        // These fields are overwritten before the call, so the fragment state names only this
        // cell's album and position, replacing any earlier selection arrays.
        fragment.albumId = albumId;
        fragment.albumName = albumName;
        fragment.artistName = artistName;
        //and for a (list containing a single) record
        long[] list = { 0 };
        list[0] = albumId;
        fragment.albumIds = list;
        //for the position as well
        int[] plist = { 0 };
        plist[0] = position;
        fragment.selectedPositions = plist;
        return AlbumListHost.handleActionItem(fragment, new MenuItemWrapper(item));
    }
}
