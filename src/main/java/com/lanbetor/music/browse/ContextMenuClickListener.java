/*
 * Context-menu callback for a single row of the folder list. On a selection it loads the row named
 * by position and stores it as a one-element song or folder selection. It then passes the item to
 * the browser's shared action handler. position and fileType must hold that row's values when an
 * item is chosen.
 */
package com.lanbetor.music.browse;

import android.view.MenuItem;

import com.lanbetor.music.menu.MenuCallback;
import com.lanbetor.music.menu.MenuItemWrapper;

final class ContextMenuClickListener implements MenuCallback {
    public int position;
    public boolean unknownName;
    public String fileType;
    final FolderBrowserFragment browser;

    ContextMenuClickListener(FolderBrowserFragment parent) {
        this.browser = parent;
    }

    /**
     * The byte argument is ignored; this only delegates to the one-argument constructor.
     */
    ContextMenuClickListener(FolderBrowserFragment parent, byte marker) {
        this(parent);
    }

    @Override // com.lanbetor.music.menu.MenuCallback
    public final boolean onMenuItemSelected(MenuItem menuItem) {
        FolderBrowserFragment.loadSelectedItem(this.browser, this.position);
        // Any other fileType, null included, is stored as a folder selection.
        if ("AUDIO_FILE".equals(this.fileType)) {
            this.browser.selectedSongPositions = new int[]{this.position};
            this.browser.selectedFolderPositions = new int[0];
        } else {
            this.browser.selectedSongPositions = new int[0];
            this.browser.selectedFolderPositions = new int[]{this.position};
        }
        // The platform menu item is wrapped before it reaches the handler that the multi-select
        // action mode also calls.
        return FolderBrowserFragment.handleActionItem(this.browser, new MenuItemWrapper(menuItem));
    }
}
