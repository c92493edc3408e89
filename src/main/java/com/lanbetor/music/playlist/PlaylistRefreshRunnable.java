package com.lanbetor.music.playlist;

/**
 * Reattaches the adapter, refreshes the list and header, and shows the list.
 */
final class PlaylistRefreshRunnable implements Runnable {
    final PlaylistFragment fragment;

    PlaylistRefreshRunnable(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The isAdded check skips all of this when the runnable runs after the fragment has left
        // its activity.
        if (fragment.isAdded()) {
            fragment.attachAdapter(fragment.adapter);
            fragment.refreshList();
            fragment.refreshHeader();
            fragment.showList(true);
        }
    }
}
