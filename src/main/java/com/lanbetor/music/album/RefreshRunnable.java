/*
 * Reattaches the adapter, restores the scroll position, updates the empty view and shows the grid,
 * but only if the fragment is still added when this runs.
 */
package com.lanbetor.music.album;

final class RefreshRunnable implements Runnable {
    final AlbumListHost fragment;

    RefreshRunnable(AlbumListHost fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.isAdded()) {
            fragment.setAdapter(fragment.adapter);
            AlbumListHost.restoreScrollPosition(fragment);
            fragment.updateEmptyView();
            fragment.setGridShown(true);
        }
    }
}
