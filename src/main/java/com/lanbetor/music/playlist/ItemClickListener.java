/*
 * Opens a row's popup menu when its badge is tapped, after preparing the menu items for that row's
 * playlist and for whether it holds streaming content.
 */
package com.lanbetor.music.playlist;

import android.view.View;

import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.menu.MenuWrapper;

final class ItemClickListener implements android.view.View.OnClickListener {
    final PlaylistCursorAdapter adapter;
    final PlaylistMenuListener menuListener;
    final MenuHelper popupMenu;

    ItemClickListener(PlaylistCursorAdapter cursoradapter, PlaylistMenuListener menulistener,
            MenuHelper popupmenu) {
        adapter = cursoradapter;
        menuListener = menulistener;
        popupMenu = popupmenu;
    }

    @Override
    public final void onClick(View view) {
        // Tapping the badge does nothing while the fragment has an action mode active.
        if (adapter.owner.actionMode == null) {
            // playlistId is read at click time because bindView rewrites it each time the row is
            // reused.
            boolean streaming = PlaylistFragment.containsStreaming(new long[] {
                menuListener.playlistId
            });
            PlaylistFragment.prepareMenu(adapter.owner, new MenuWrapper(popupMenu.getMenu()), true,
                    streaming, menuListener.playlistId);
            popupMenu.show();
        }
    }
}
