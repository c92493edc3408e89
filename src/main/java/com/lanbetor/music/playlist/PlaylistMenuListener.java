/*
 * Per-row menu callback whose id, position and name bindView keeps current. On a selection it
 * copies them into the fragment's selection fields as one-element arrays, then hands the item to
 * the fragment's menu handler.
 */
package com.lanbetor.music.playlist;

import android.view.MenuItem;

import com.lanbetor.music.menu.MenuCallback;
import com.lanbetor.music.menu.MenuItemWrapper;

final class PlaylistMenuListener implements MenuCallback {
    public long playlistId;
    public int position;
    public String playlistName;
    final PlaylistFragment owner;

    private PlaylistMenuListener(PlaylistFragment playlistfragment) {
        owner = playlistfragment;
    }

    PlaylistMenuListener(PlaylistFragment playlistfragment, byte byte0) {
        this(playlistfragment);
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem menuItem) {
    	// Replaces any earlier selection on the fragment with just this row.
    	owner.selectedPlaylistId = playlistId;
        owner.selectedPlaylistName = playlistName;
        owner.selectedIds = (new long[] {
            playlistId
        });
        owner.selectedPositions = (new int[] {
            position
        });
        return PlaylistFragment.handleMenuItem(owner, new MenuItemWrapper(menuItem));
    }
}
